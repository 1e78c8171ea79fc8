/*
 * Shows a live room's video in a ConstraintLayout, either as a pulled stream in a CGVideoView or
 * as an RTC view bound to the pusher's uid, with cover, loading and error overlays on top.
 * onRoomStatusChanged reads the room info from ServiceLocator, combines it with the viewer's role
 * and sets status. startPlay then shows and starts the view that matches status. onResume and
 * onStop switch playback on and off through the resumed flag, and release frees both players.
 * Callbacks from both players hide the overlays once video arrives, or show the error view when
 * playback fails.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.mediaplayer.video.CGVideoView
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setViewContext
import logging.Logger
import app.contract.PresenterProvider
import app.res2.ServiceLocator
import app.device.CustomizeSettingsConfig
import app.toast.ToastUtils

/**
 * 展示直播流
 */
class LiveVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), CGVideoView.PlayListener,
    LiveRtcVideoView.PlayListener {
    /**
     * The hashCode suffix keeps log lines from several instances apart.
     */
    private val logTag = "LiveVideoView|" + hashCode()
    private lateinit var content: View
    private lateinit var rtmpVideoView: CGVideoView
    private lateinit var rtcVideoView: LiveRtcVideoView
    private lateinit var coverView: View
    private lateinit var mLoadingView: View
    private lateinit var errorView: View

    /**
     * Set by onResume and cleared by onStop; startPlay returns early while it is false, and
     * onPrepared only starts playback when it is true.
     */
    private var resumed = false
    enum class LiveVideoViewStatus {
        INIT,       // 直播未开始，只显示封面图
        RTMP,       // 展示直播流
        RTC         // 展示直播流
    }

    /**
     * Written only by onRoomStatusChanged; startPlay, onFirstFrameRendered and onPrepared branch
     * on it.
     */
    private var status: LiveVideoViewStatus = LiveVideoViewStatus.INIT

    /**
     * Compared with the current room's id so that startPlay and stopPlay ignore calls meant for
     * another room.
     */
    private var roomId: String? = null
    /**
     * Queried again on every read, so it can be null and can change between two reads inside
     * startPlay.
     */
    private val roomInfo
        get() = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()

    /**
     * True only when the room has a non-empty gamePlayingId and liveStreaming is set; recomputed
     * on each onRoomStatusChanged.
     */
    private var videoStarted = false  // 是否已开播

    init {
        initViews()
    }

    private fun initViews() {
        // Inflated without a parent and added by hand so that the constraint LayoutParams below
        // take effect.
        content = LayoutInflater.from(context).inflate(LiveGameLayouts.LIVE_VIDEO, null)
        // A 0x0 size with all four edges pinned to the parent plus the ratio gives the largest
        // 16:9 box that fits; a 1080-wide parent with enough height gets about 1080x608.
        LayoutParams(0, 0).also { lp ->
            lp.leftToLeft = LayoutParams.PARENT_ID
            lp.rightToRight = LayoutParams.PARENT_ID
            lp.topToTop = LayoutParams.PARENT_ID
            lp.bottomToBottom = LayoutParams.PARENT_ID
            lp.dimensionRatio = "16:9"
            addView(content, lp)
        }

        rtmpVideoView = findViewById(LiveGameResIds.RTMP_VIDEO_VIEW)
        rtcVideoView = findViewById(LiveGameResIds.RTC_VIDEO_VIEW)
        coverView = findViewById(LiveGameResIds.COVER_VIEW)
        mLoadingView = findViewById(LiveGameResIds.LOADING_VIEW)
        errorView = findViewById(LiveGameResIds.ERROR_VIEW)
        // Retry stops before starting so that startPlay begins from a stopped player; the resumed
        // and room id checks still apply.
        errorView.findViewById<Button>(LiveGameResIds.RETRY_BUTTON).setOnClickListener {
            errorView.visibility = View.GONE
            stopPlay()
            Logger.i("retry btn call startPlay")
            startPlay()
        }

        rtmpVideoView.setVolume(1f)
        rtmpVideoView.playListener = this
        // Hardware decoding stays on unless the liveroom/use_hardware_decode setting holds a value
        // other than its default of 1.
        rtmpVideoView.setUseHardwareDecode(
            CustomizeSettingsConfig.getInt(
                "liveroom",
                "use_hardware_decode",
                1
            ) == 1
        )

        rtmpVideoView.setScaleType(CGVideoView.ScaleType.CENTER_CROP)
        rtcVideoView.setScalingType(0)
        rtcVideoView.setPlayListener(this)

        setBackgroundColor(Color.BLACK)
    }

    /**
     * Stops both players and leaves only the cover visible; the error view keeps its current
     * visibility.
     */
    private fun showCoverOnly() {
        stopPlay()
        rtmpVideoView.visibility = View.GONE
        rtcVideoView.visibility = View.GONE
        mLoadingView.visibility = View.GONE
        coverView.visibility = View.VISIBLE
    }

    private fun startPlay() {
        val curRoomId = roomInfo?.roomId
        Logger.i(logTag, "startPlay, resume=$resumed, curRoomId=$curRoomId, roomId=$roomId")
        // The call is skipped only when both ids are non-empty and differ; if either id is empty,
        // playback goes ahead.
        if (!TextUtils.isEmpty(curRoomId) && !TextUtils.isEmpty(roomId) && !roomId.equalsNonEmpty(
                curRoomId
            )
        ) {
            return
        }
        if (!resumed) {
            return
        }
        Logger.i(logTag, "do startPlay, status = $status")
        // The loading view and cover are shown only while unbound; onFirstFrameRendered hides them
        // once the first RTC frame arrives. Binding is skipped when pushUid is null.
        if (status == LiveVideoViewStatus.RTC) {
            if (!rtcVideoView.isBound) {
                mLoadingView.visibility = View.VISIBLE
                coverView.visibility = View.VISIBLE
            }
            roomInfo?.pushUid?.let {
                rtcVideoView.bind(it.toLong())
            }
            rtcVideoView.visibility = View.VISIBLE
            rtmpVideoView.stop()
            rtmpVideoView.visibility = View.GONE
            errorView.visibility = View.GONE
        } else if (status == LiveVideoViewStatus.RTMP) {
            // A stream that is already playing keeps the cover only until videoStarted becomes
            // true.
            if (!rtmpVideoView.isPlaying()) {
                mLoadingView.visibility = View.VISIBLE
                coverView.visibility = View.VISIBLE
            } else {
                coverView.visibility = if (videoStarted) View.GONE else View.VISIBLE
            }

            val rtmpUrl = roomInfo?.rtmpPullUrl
            val rtsUrl = roomInfo?.rtsPullUrl
            // When the presenter config reports streaming, the RTS url is used instead of the RTMP
            // url.
            val pullUrl = if (ServiceLocator.get(PresenterProvider::class.java)
                    .getPresenterConfig()
                    .isStreaming()
            ) rtsUrl else rtmpUrl
            Logger.i(logTag, "rtmpUrl: $rtmpUrl, rtsUrl: $rtsUrl")
            Logger.i(
                logTag,
                "videoStart $videoStarted, isPlaying ${rtmpVideoView.isPlaying()}, start preview url: $pullUrl"
            )
            // With an empty url nothing is started, so the loading view stays visible if it was
            // shown above.
            if (!TextUtils.isEmpty(pullUrl)) {
                rtmpVideoView.setDataSource(pullUrl!!)
                if (!rtmpVideoView.isPlaying()) {
                    rtmpVideoView.start()
                }
            }
            // The stream can play while this view is hidden. For example, a v1 audience member
            // with openMicroNum > 0 and videoStarted false gets RTMP status, yet the view stays
            // GONE behind the cover.
            rtmpVideoView.visibility = if (videoStarted) View.VISIBLE else View.GONE
            rtcVideoView.unbind()
            rtcVideoView.visibility = View.GONE
            errorView.visibility = View.GONE
        } else {
            // INIT status shows only the cover and starts nothing.
            mLoadingView.visibility = View.GONE
            errorView.visibility = View.GONE
            coverView.visibility = View.VISIBLE
        }

    }

    /**
     * Unlike startPlay, this does not check resumed, so it also runs after onStop.
     */
    private fun stopPlay() {
        val curRoomId = roomInfo?.roomId
        Logger.i(logTag, "stopPlay, resume=$resumed, curRoomId=$curRoomId, roomId=$roomId")
        if (!TextUtils.isEmpty(curRoomId) && !TextUtils.isEmpty(roomId) && !roomId.equalsNonEmpty(
                curRoomId
            )
        ) {
            return
        }
        Logger.i(logTag, "do stopPlay")
        rtcVideoView.unbind()
        rtmpVideoView.stop()
    }

    /**
     * Only the owning context may release; a different context is logged and ignored.
     */
    fun release(context: Context) {
        if (context != getContext()) {
            Logger.w(logTag, "context not match!")
            return
        }

        stopPlay()
        rtmpVideoView.release()
        rtcVideoView.release()
    }

    fun onResume(context: Context) {
        Logger.i(logTag, "onResume, context:${getContext()}=$context")
        if (context != getContext()) {
            Logger.w(logTag, "context not match!")
            return
        }
        Logger.i("on resume call startPlay")
        resumed = true
        startPlay()
    }

    fun onRoomStatusChanged(currentStatus: LiveRoomStatus, lastStatus: LiveRoomStatus) {
        val room = roomInfo
        if (room == null) {
            Logger.i(logTag, "room == null")
            return
        }
        videoStarted = !TextUtils.isEmpty(room.gamePlayingId) && room.liveStreaming
        Logger.i(logTag, "room $room")
        Logger.i(
            logTag,
            "videoStart:$videoStarted, mStatus:$status, lastStatus:$lastStatus, currentStatus:$currentStatus"
        )
        // Any other role leaves status and playback unchanged.
        when {
            currentStatus == LiveRoomStatus.HOST || currentStatus == LiveRoomStatus.SPEAKER -> {
                // For host or speaker, v2 rooms play the pulled stream, while other rooms use the
                // RTC view bound to pushUid.
                if (room.isControlRoomV2) {
                    if (videoStarted) {
                        // 仅在初始化或身份变化时重新拉流
                        if (status == LiveVideoViewStatus.INIT || currentStatus != lastStatus) {
                            status = LiveVideoViewStatus.RTMP
                            Logger.i(logTag, "v2 host or speaker startPlay")
                            startPlay()
                        }
                    } else {
                        status = LiveVideoViewStatus.INIT
                        showCoverOnly()
                    }
                } else {
                    if (videoStarted) {
                        // The stream is reloaded only from INIT or on a role change, so repeated
                        // updates with the same role do not re-pull it.
                        if (status == LiveVideoViewStatus.INIT || currentStatus != lastStatus) {
                            status = LiveVideoViewStatus.RTC
                            Logger.i(logTag, "start Rtc preview of ${room.pushUid}")
                            Logger.i(logTag, "v2 host or speaker startPlay")
                            startPlay()
                        }
                    } else {
                        status = LiveVideoViewStatus.INIT
                        showCoverOnly()
                    }
                }
            }
            currentStatus == LiveRoomStatus.AUDIENCE -> {
                if (room.isControlRoomV2) {
                    // Audience updates call startPlay every time, and each call sets the data
                    // source again.
                    if (videoStarted) {
                        status = LiveVideoViewStatus.RTMP
                        Logger.i(logTag, "v2 audience startPlay")
                        startPlay()
                    } else {
                        status = LiveVideoViewStatus.INIT
                        showCoverOnly()
                    }
                } else {
                    // 开播或有人开麦时展示直播流，否则只显示封面
                    if (videoStarted || room.openMicroNum > 0) {
                        status = LiveVideoViewStatus.RTMP
                        Logger.i(logTag, "v1 audience startPlay")
                        startPlay()
                    } else {
                        status = LiveVideoViewStatus.INIT
                        showCoverOnly()
                    }
                }
            }
        }
    }


    fun onStop(context: Context) {
        Logger.i(logTag, "onStop, context:${getContext()}=$context")
        if (context != getContext()) {
            Logger.w(logTag, "context not match!")
            return
        }
        resumed = false
        stopPlay()
    }

    fun setRoomId(roomId: String?) {
        this.roomId = roomId
    }

    fun setScaleType(scaleType: CGVideoView.ScaleType) {
        rtmpVideoView.setScaleType(scaleType)
    }

    /**
     * For example, setRatio(4, 3) produces "4:3".
     */
    fun setRatio(w: Int, h: Int) {
        val ratio = "$w:$h"
        setDimensionRatio(ratio)
    }

    /**
     * A null or empty ratio clears the content's ratio constraint and lets the RTC view wrap its
     * content; otherwise the RTC view fills the content.
     */
    fun setDimensionRatio(ratio: String?) {
        // The params are assigned back so that the layout change is applied.
        content.layoutParams = (content.layoutParams as LayoutParams).apply {
            dimensionRatio = ratio
        }

        rtcVideoView.layoutParams = rtcVideoView.layoutParams.apply {
            if (ratio.isNullOrEmpty()) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun onFrameResolutionChanged(width: Int, height: Int, rotation: Int) {
        Logger.i(
            logTag,
            "onFrame resolution changed width:$width, height:$height, rotation:$rotation"
        )
    }

    /**
     * Only RTC playback hides the overlays here; the RTMP path hides them in onPrepared and
     * onBufferingUpdate.
     */
    override fun onFirstFrameRendered() {
        Logger.i(logTag, "onFirstFrame render")
        if (status == LiveVideoViewStatus.RTC) {
            mLoadingView.visibility = View.GONE
            coverView.visibility = View.GONE
        }
    }

    override fun onError(what: Int) {
        // The reported label is "RTS" while streaming, otherwise the current status name.
        val status = if (ServiceLocator.get(PresenterProvider::class.java)
                .getPresenterConfig()
                .isStreaming()
        ) "RTS" else this.status.name
        ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().reportError(what, status, null)
        Logger.e(logTag, "onError $what")
        errorView.visibility = View.VISIBLE
        mLoadingView.visibility = View.GONE
        // The error view stays visible until retry hides it or until startPlay runs in RTC or RTMP
        // status.
        stopPlay()
        ToastUtils.showToastText("视频加载错误 [$what]")
    }

    override fun onBufferingUpdate(value: Int) {
        Logger.i(logTag, "onInfo status $value")
        // The cover is hidden only for a value of 3, and only once videoStarted is true.
        if (value == 3) {
            if (videoStarted) {
                coverView.visibility = View.GONE
            }
        }
    }

    override fun onPrepared() {
        Logger.i(logTag, "onPrepared")
        if (status == LiveVideoViewStatus.RTMP) {
            mLoadingView.visibility = View.GONE
            errorView.visibility = View.GONE
            Logger.i(logTag, "isResume $resumed, isPlaying ${rtmpVideoView.isPlaying()}")
            // Preparation can finish after onStop, so the player starts only if the view is still
            // resumed.
            if (resumed && !rtmpVideoView.isPlaying()) {
                rtmpVideoView.start()
            }
        }
    }

    /**
     * Registration with LiveVideoManager and the global bus is undone in onDetachedFromWindow; the
     * parent is assumed to be a ViewGroup.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LiveVideoManager.onAttached(this)
        setViewContext((parent as ViewGroup).context)
        EventBuses.globalBus.register(this)
    }

    override fun onDetachedFromWindow() {
        LiveVideoManager.onDetached(this)
        EventBuses.globalBus.unregister(this)
        super.onDetachedFromWindow()
    }
}
