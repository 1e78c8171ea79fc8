/*
 * Full-screen, landscape-only screen for a live room: it places the shared live video view across
 * its root container and shows a presenter overlay once the layout is landscape. Orientation
 * drives setup: a portrait start or change makes it request landscape, and only when a landscape
 * configuration arrives does a one-shot layout listener reveal the root, attach the video and show
 * the overlay. While alive it takes room status changes from the presenter config and event-bus
 * messages for microphone kicks and control requests. It finishes itself when a changed status
 * matches, or after a control request is confirmed.
 */
package com.netease.android.cloudgame.plugin.livegame.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.api.push.data.ResponseLiveGetControl
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomMicrophoneKick
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.mediaplayer.video.CGVideoView
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.plugin.livegame.LiveGamePlugin
import com.netease.android.cloudgame.plugin.livegame.LiveDrawableIds
import com.netease.android.cloudgame.plugin.livegame.presenter.LiveGameTipPresenter
import com.netease.android.cloudgame.plugin.livegame.widget.LiveVideoView
import com.netease.android.cloudgame.plugin.livegame.widget.LiveVideoManager
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.isActivityAlive
import com.netease.android.cloudgame.api.push.data.ClientResponseLiveGetControl
import app.contract.Overlay
import app.contract.PresenterProvider
import app.contract.RoomStatusListener
import app.res2.ServiceLocator
import app.toast.ToastUtils
import logging.Logger
import cutout.CutoutManager

@Route(path = "/livegame/LiveFullScreenActivity")
class LiveFullScreenActivity : BaseActivity(), RoomStatusListener {

    /**
     * Assigned in onCreate before observeRootLayout runs; holds the video view at index 0 and
     * becomes visible on the first landscape layout.
     */
    private lateinit var rootContainer: FrameLayout
    /**
     * Null until setupVideoView attaches one; its context decides whether a later call attaches
     * again.
     */
    private var videoView: LiveVideoView? = null
    /**
     * Read from the configuration in onCreate, and after that changed only to landscape.
     */
    private var screenOrientation: Int? = null
    private var dialog: Overlay? = null
    private val TAG = "LiveFullScreenActivity"

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenUtils.setImmersive(this, true, true, true)
        setFullScreen(true)

        setContentView(LiveGameLayouts.activityLiveFullScreen)
        rootContainer = findViewById(LiveGameResIds.rootContainer)
        screenOrientation = resources.configuration.orientation
        Logger.i(TAG, "screenOrientation: $screenOrientation")

        // Registered here and removed in onDestroy; the status listener drives onRoomStatusChanged
        // and the bus drives the @Subscribe handlers below.
        EventBuses.globalBus.register(this)
        val presenterProvider = ServiceLocator.get(PresenterProvider::class.java)
        presenterProvider.getPresenterConfig().addStatusListener(this)
        presenterProvider.getPresenterConfig().onResume(this)
        LiveVideoManager.addActivity(this)
        // Does nothing for a portrait start; landscape setup then waits for
        // onConfigurationChanged.
        observeRootLayout()
        liveGameTipPresenter.attach(this)
    }

    override protected fun onDestroy() {
        LiveVideoManager.removeActivity(this)
        ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().onPause(this)
        ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().removeStatusListener(this)
        liveGameTipPresenter.detach()
        EventBuses.globalBus.unregister(this)
        super.onDestroy()
    }

    override protected fun onStop() {
        videoView?.onStop(this)
        super.onStop()
    }

    override protected fun onResume() {
        super.onResume()
        // A portrait start requests landscape after 100 ms, and the layout listener sets up the
        // video later; in landscape, setupVideoView attaches if needed and resumes.
        if (screenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            Logger.i(TAG, "need adjust screen orientation")
            CGApp.getHandler().postDelayed( { setLandscape() },100)
        } else {
            setupVideoView()
        }
        CGApp.getHandler().post( { refreshRoomState() })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            CutoutManager.setEnabled(this, true)
            CutoutManager.applyCutout(this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.i(TAG, "config changed, screenOrientation:$screenOrientation, newOrientation: ${newConfig.orientation}")
        // Example: started in portrait, the landscape change differs, so the field becomes
        // landscape and the listener is installed; a later portrait change only requests landscape
        // again, and the landscape change that follows returns here.
        if (newConfig.orientation == screenOrientation) {
            return
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenOrientation = newConfig.orientation
            observeRootLayout()
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }
    }

    private fun observeRootLayout() {
        if (screenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            return
        }
        // One-shot listener: it removes itself on the first layout pass, so background, video
        // setup and overlay creation happen once per install.
        rootContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                window.getDecorView().setBackgroundColor(Color.BLACK)
                rootContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                rootContainer.visibility = View.VISIBLE
                setupVideoView()
                dialog = ServiceLocator.get(PresenterProvider::class.java).createPresenterView(this@LiveFullScreenActivity)
                dialog?.show()
                Logger.i(TAG, "root width: ${rootContainer.width}, height: ${rootContainer.height}")
            }
        })
    }

    private fun setupVideoView() {
        // Attaches again only when there is no view or it belongs to another context; either way
        // the view is then resumed with this activity.
        if (videoView?.context != this) {
            Logger.i(TAG, "acquire LiveVideoView $videoView")
            videoView = LiveVideoManager.attachToGroup(rootContainer, 0, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ))
            val getRoomResp = LiveGamePlugin.getPlugin().getPresenterConfig().getRoomInfo()
            // PC rooms keep the stream's own aspect and fit it inside the screen; other rooms get
            // a fixed ratio and are cropped. Example: no gameWidth or gameHeight gives 1280 by 720
            // with CENTER_CROP.
            if ("pc" == getRoomResp?.gameType) {
                videoView?.setDimensionRatio(null)
                videoView?.setScaleType(CGVideoView.ScaleType.FIT_CENTER)
            } else {
                videoView?.setRatio(LiveGamePlugin.getPlugin().getPresenterConfig().getRoomInfo()?.gameWidth ?: 1280, LiveGamePlugin.getPlugin().getPresenterConfig().getRoomInfo()?.gameHeight ?: 720)
                videoView?.setScaleType(CGVideoView.ScaleType.CENTER_CROP)
            }
        }
        videoView?.onResume(this)
    }

    private fun setFullScreen(fullScreen: Boolean) {
        // On API level 26 this method changes nothing.
        if (Build.VERSION.SDK_INT != 26) {
            if (fullScreen) {
                ScreenUtils.setFullScreen(this, true)
                window.setBackgroundDrawableResource(LiveDrawableIds.fullScreenBackground)
            } else {
                ScreenUtils.setFullScreen(this, false)
            }
        }
    }

    private fun setLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    }

    override fun finish() {
        setFullScreen(true)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        super.finish()
    }

    private fun refreshRoomState() {
        LiveGamePlugin.getPlugin().getPresenterConfig().startTimer()
    }

    override fun onRoomStatusChanged(curStatus: LiveRoomStatus, oldStatus: LiveRoomStatus) {
        Logger.i(TAG, "onRoomStatusChange $curStatus $oldStatus, ${ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()}")
        // Finishes only when the status really changed, isUnexpectedActivityStatus flags the current
        // status, and the activity is still alive.
        if (oldStatus != curStatus && ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().matchesStatus(curStatus) && isActivityAlive()) {
            finish()
        }
    }

    @Subscribe("live_room_microphone_kick")
    fun on(data: ResponseLiveRoomMicrophoneKick) {
        val roomId = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()?.roomId
        Logger.i(TAG, "ResponseLiveRoomMicrophoneKick ${data.roomId}=$roomId")
        // Shows the alert only for the room this screen shows, as compared by equalsNonEmpty, and
        // only while the activity is alive.
        if (equalsNonEmpty(roomId, data.roomId) && isActivityAlive()) {
            DialogHelper.createAlertDialog(this@LiveFullScreenActivity,
                LiveGameStrings.microphoneKicked, LiveGameStrings.ok).show()
        }
    }

    @Subscribe("ResponseLiveGetControl")
    fun on(data: ResponseLiveGetControl) {
        val presenterConfig = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig()
        val roomInfo = presenterConfig.getRoomInfo()
        Logger.i(TAG, "ResponseLiveGetControl, gameCode:${roomInfo?.gameCode}, gameType:${roomInfo?.gameType}")
        Logger.i(TAG, "room ${data.roomId}=${roomInfo?.roomId}")
        if (equalsNonEmpty(roomInfo?.roomId, data.roomId) && isActivityAlive()) {
            val roomStatus = presenterConfig.getRoomStatus()
            // Read once and captured by the confirm lambda, so a later status change does not
            // alter what confirm does.
            val isHost = roomStatus == LiveRoomStatus.HOST
            val title: Int
            // A host gets the host tip; a viewer sees the protection tip only when hostProtection
            // is true, and null or false falls back to the plain control tip.
            if (isHost) {
                title =  LiveGameStrings.hostGetControlTip
            } else {
                title = if (presenterConfig.getRoomInfo()?.hostProtection == true) {
                    LiveGameStrings.hostProtectionTip
                } else {
                    LiveGameStrings.getControlTip
                }
            }
            DialogHelper.createConfirmDialog(this@LiveFullScreenActivity,
                title,
                LiveGameStrings.confirm,
                LiveGameStrings.cancel,
                { onControlDialogConfirm(isHost, data) },
                null
            ).show()
            // Runs as soon as the dialog is shown, whatever the user later picks; cancel has no
            // handler.
            ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().startTimer()
        }
    }

    private val liveGameTipPresenter by lazy { LiveGameTipPresenter() }

    private fun onControlDialogConfirm(isHost: Boolean, data: ResponseLiveGetControl) {
        // A viewer with an invalid ticket only gets a toast and the screen stays open; hosts skip
        // the ticket check.
        if (!isHost && !data.isValidTicket) {
            ToastUtils.showIconToast(getString(LiveGameStrings.invalidTicketTip))
        } else {
            EventBuses.globalBus.post(ClientResponseLiveGetControl(data, isHost))
            // Calls the base finish() directly, skipping this class's orientation reset
            if (!isHost) {
                super.finish()
            } else {
                // A host finishes 500 ms after the event is posted instead of at once.
                rootContainer.postDelayed( { finishDelayed() }, 500)
            }
        }
    }

    /**
     * Lets the delayed lambda reach the base finish(), so the override's full-screen and portrait
     * reset is skipped here too.
     */
    private fun finishDelayed() {
        super.finish()
    }

}
