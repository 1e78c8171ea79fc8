/*
 * A status button for one game that shows whether it can be started, downloaded, reserved or is
 * queued or running, and opens the game room when tapped. Callers pass a GameActionButtonState to
 * setState, and updateButton turns it into the label, the switch's on state and whether the view
 * is clickable. It also reads live session, queue and push data from the gaming service and
 * download progress from the download service. While the view is attached, three LiveData
 * observers call requestRefresh, which merges bursts of changes into one main-thread message that
 * runs updateButton again; detaching undoes all of this.
 */
package com.netease.android.cloudgame.plugin.game.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.netease.android.cloudgame.api.push.data.DataQueueStatus
import com.netease.android.cloudgame.api.push.data.GameSessionInfo
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.data.AuthTicket
import com.netease.android.cloudgame.plugin.export.data.ChatSettings
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.utils.booleanOrFalse
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.GameLauncher
import app.ids.LayoutIds
import app.ids.StringIds
import app.ids.ViewIds
import app.res2.ServiceLocator
import app.login.LoginStore
import app.plugin.spi.LivePluginComponent

class GameActionButton : ConstraintLayout {
    /**
     * The enum's ordinal is used as the Message what code, so RefreshView is message 0.
     */
    enum class Msg {
        RefreshView
    }

    /**
     * Mutable holder that updateButton and openGameDetail read each time they run; setState keeps
     * the same object, so later changes to its fields appear only at the next refresh.
     */
    class GameActionButtonState {
        var status: String? = ConstantsGame.GameStatus.normal

        /**
         * Besides being passed on as the subtitle, this is compared with the reservation status
         * constants in updateButton to pick a reservation label.
         */
        var packageName: String? = null
        var roomId: String? = null
        /**
         * Only checked against "qq-game" in updateButton, to choose the default start label.
         */
        var queueKey: String? = null
        var gameId: String? = null
        var gameName: String? = null

        var coverUrl: String? = null

        var isFree: Boolean = false
        var isVip: Boolean = false

        var playCount: Int = 0
        var queued: Boolean = false

        var platform: String? = ConstantsGame.PlayTarget.thisGame
            set(value) {
                // Null or empty values are ignored and the previous platform is kept; for example,
                // setting "" after cloudPc leaves cloudPc.
                field = if (!value.isNullOrEmpty()) value else field
            }

        // download status
        var downloadInfo: GameInfo.GameDownloadInfo? = null
    }

    /**
     * Null until setState is called; every read uses safe calls, so a null state falls through to
     * the default start label.
     */
    private var state: GameActionButtonState? = null

    private val progressBar: GameDownloadProgressBar
    private lateinit var switchButton: SwitchButton

    /**
     * A separate listener from View's own; when set, it takes the place of openGameDetail on
     * click.
     */
    private var onClickListener: OnClickListener? = null
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context, attrs, defStyle
    )

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // Inflates into this layout, so the child lookups below find views inside this button.
        LayoutInflater.from(context).inflate(LayoutIds.gameActionButton, this, true)
        progressBar = findViewById<GameDownloadProgressBar>(ViewIds.progressBar)!!
        switchButton = findViewById<SwitchButton>(ViewIds.switchButton)!!
        switchButton.setDebouncedClickListener {
            // updateButton sets isClickable to false while a session is pending, which blocks taps
            // here.
            if (isClickable) onButtonClick(it)
        }
    }

    /**
     * Checks cases in a fixed order, and the first match wins: download status, then reservation,
     * then queued, then live session data (only when logged in). A later branch overrides the
     * platform-based label chosen first.
     */
    private fun updateButton() {
        var canClick = true
        var txt: String? = ""
        var switchButtonOn = false

        // The cloud-mobile and cloud-PC branches give the same text, depending only on VIP.
        if (state?.platform == ConstantsGame.PlayTarget.cloudMobile) {
            txt = if (state?.isVip == true) getResString(StringIds.startGame)
            else getResString(StringIds.startGameNonVip)
        } else if (state?.platform == ConstantsGame.PlayTarget.cloudPc) {
            txt = if (state?.isVip == true) getResString(StringIds.startGame)
            else getResString(StringIds.startGameNonVip)
        } else {
            txt =
                if (state?.queueKey == "qq-game") getResString(StringIds.startQqGame) else getResString(StringIds.startGame)
        }
        // Unregistering before registering keeps at most one pair of listeners, tied to the
        // current URL, across repeated refreshes.
        unregisterDownloadListener()
        registerDownloadListener()
        switchButton.visibility = View.VISIBLE
        progressBar.visibility = View.INVISIBLE

        if (state?.status == ConstantsGame.GameStatus.download) {
            txt = getResString(StringIds.download)
            if (!state?.downloadInfo?.url.isNullOrEmpty()) {
                val service = ServiceLocator.getService("game", DownloadGameService::class.java)
                // The URL was checked as non-empty just above.
                if (service.isGameDownloaded(state?.downloadInfo?.url!!)) {
                    txt = getResString(StringIds.downloaded)
                }
            }

        } else if (state?.packageName == ConstantsGame.ReservationStatus.underReservation ||
            state?.packageName == ConstantsGame.ReservationStatus.reservationClosed
        ) {
            // Both reservation statuses map to the same free or paid reserve label.
            if (state?.packageName == ConstantsGame.ReservationStatus.underReservation) {
                txt = getResString(if (state?.isFree == true) StringIds.reserveFree else StringIds.reserve)
            } else if (state?.packageName == ConstantsGame.ReservationStatus.reservationClosed) {
                txt = getResString(if (state?.isFree == true) StringIds.reserveFree else StringIds.reserve)
            }

        } else if (state?.queued == true) {
            txt = getResString(StringIds.queued)

        } else {

            if (LoginStore.getInstance().isLoggedIn && !state?.gameId.isNullOrEmpty()) {
                // Reflect the current launch, session or queue state of this game
                val pushMessage =
                    ServiceLocator.getService("gaming", LivePluginComponent::class.java).pushMessages.value
                // A cloud-PC game whose push message is starting for this game code shows as
                // gaming, ahead of any notification data.
                if (ConstantsGame.CloudPcChecker.isCloudPcType(state?.gameId) && pushMessage != null && pushMessage.starting &&
                    pushMessage.gameCode.equalsNonEmpty(state?.gameId)
                ) {
                    switchButtonOn = true
                    txt = getResString(StringIds.gaming)
                } else {
                    val live =
                        ServiceLocator.getService("gaming", LivePluginComponent::class.java).notifications.value
                    // A notification for this game: halting wins, then running; otherwise it is
                    // pending and the button is made unclickable.
                    if (live != null && live.gameCode.equalsNonEmpty(state?.gameId)) {
                        switchButtonOn = true
                        if (live.isHalting) {
                            txt = getResString(StringIds.halting)
                        } else {
                            if (live.isRunning) {
                                txt = getResString(StringIds.running)
                            } else {
                                canClick = false
                                txt = getResString(StringIds.pending)
                            }
                        }
                    } else if (pushMessage != null && pushMessage.gameCode.equalsNonEmpty(state?.gameId)) {
                        switchButtonOn = true
                        txt = if (pushMessage.timeout) {
                            getResString(StringIds.queueTimeout)
                        } else {
                            getResString(StringIds.queueing)
                        }
                    } else {
                        val queue =
                            ServiceLocator.getService("gaming", LivePluginComponent::class.java)
                                .stateLive.value
                        // The last fallback: queue state for this game that reports available
                        // shows as gaming.
                        if (queue != null && queue.gameCode.equalsNonEmpty(state?.gameId) && queue.isAvailable()) {
                            switchButtonOn = true
                            txt = getResString(StringIds.gaming)
                        }
                    }
                }
            }
        }
        switchButton.setIsOn(switchButtonOn)
        switchButton.text = txt
        // Clickable is reset to true on every pass unless the pending case above is reached.
        isClickable = canClick
    }


    /**
     * 注册下载状态回调
     */
    private fun registerDownloadListener() {
        // Listeners are wanted only in download status with a URL; any other status gives null and
        // registers nothing.
        val url = if (state?.status == ConstantsGame.GameStatus.download) {
            state?.downloadInfo?.url
        } else {
            null
        }

        if (url.isNullOrEmpty()) return
        val service = ServiceLocator.getService("game", DownloadGameService::class.java)
        // An already downloaded game needs no progress updates, so nothing is registered.
        if (service.isGameDownloaded(url)) {
            return
        } else {
            service.addListener(url, progressBar)
            service.addListener(url, downloadListener)
        }
    }

    /**
     * 注销下载状态回调
     */
    private fun unregisterDownloadListener() {
        // Removes both listeners whatever the current URL is, so this is correct even after the
        // state has changed.
        with(ServiceLocator.getService("game", DownloadGameService::class.java)) {
            removeListener(downloadListener)
            removeListener(progressBar)
        }
    }

    /**
     * Changes the switch's label and visibility directly between refreshes; the next updateButton
     * overwrites these changes.
     */
    private val downloadListener: DownloadGameService.DownloadListener = object :
        DownloadGameService.DownloadListener {
        override fun onSuccess(url: String) {
            switchButton.visibility = View.VISIBLE
            switchButton.text = getResString(
                StringIds.downloaded
            )
        }

        override fun onProgress(progress: Int) {
            // The switch is hidden while progress events arrive; onSuccess or onError shows it
            // again.
            switchButton.visibility = View.INVISIBLE
        }

        override fun onError(code: Int) {
            switchButton.visibility = View.VISIBLE
            switchButton.text = getResString(
                StringIds.download
            )
        }
    }

    /**
     * Bound to the main looper, so updateButton always runs on the UI thread.
     */
    private val refreshHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == Msg.RefreshView.ordinal) {
                updateButton()
            }
        }
    }

    /**
     * Each observer ignores the value it receives; updateButton reads the current values of the
     * service's LiveData itself.
     */
    private val gameObserver = Observer<GameSessionInfo?> {
        requestRefresh()
    }

    private val downloadObserver = Observer<AuthTicket?> {
        requestRefresh()
    }

    private val pushObserver = Observer<DataQueueStatus?> {
        requestRefresh()
    }

    private fun requestRefresh() {
        // Merges refreshes: if a message is already queued, for example when all three observers
        // fire together, updateButton runs only once.
        if (!refreshHandler.hasMessages(Msg.RefreshView.ordinal)) {
            refreshHandler.sendEmptyMessage(Msg.RefreshView.ordinal)
        }
    }

    /**
     * Refreshes at once, without going through the handler.
     */
    public fun setState(newState: GameActionButtonState?) {
        state = newState
        updateButton()
    }

    /**
     * Does nothing without a gameId. When a listener is set, its onClick returns Unit, which is
     * not null, so openGameDetail runs only when no listener is set.
     */
    fun onButtonClick(v: View? = null) {
        if (state?.gameId.isNullOrEmpty()) return
        onClickListener?.onClick(v ?: this)
            ?: openGameDetail()
    }

    /**
     * Needs an AppCompatActivity reachable from the context; otherwise nothing happens. State
     * fields are copied into ChatSettings for the launcher, with thisGame, 0 and false as
     * defaults.
     */
    fun openGameDetail() {
        if (state?.gameId.isNullOrEmpty()) return
        val activity = getActivity() as? AppCompatActivity
        if (activity != null) {
            val launcher = ServiceLocator.get(GameLauncher::class.java)
            val gameInfo = ChatSettings().also {
                it.setChannel(
                    state?.platform ?: ConstantsGame.PlayTarget.thisGame)
                it.setExtraInfo(state?.gameName)
                it.setEnabled(state?.isVip == true)
                it.setRetryCount(state?.playCount ?: 0)
                it.setTitle(state?.coverUrl)
                it.setSubtitle(state?.packageName)
                it.setSelected(state?.isFree.booleanOrFalse())
            }
            launcher.openGameRoom(activity, state?.gameId, gameInfo, state?.roomId)
        }
    }

    override fun onAttachedToWindow() {
        // Registration waits for attach, so a button never shown holds no listeners or observers.
        super.onAttachedToWindow()
        registerDownloadListener()
        // observeForever has no lifecycle owner, so the matching removeObserver calls in
        // onDetachedFromWindow are required to release this view.
        ServiceLocator.getService("gaming", LivePluginComponent::class.java)
            .notifications.observeForever(gameObserver)
        ServiceLocator.getService("gaming", LivePluginComponent::class.java)
            .stateLive.observeForever(downloadObserver)
        ServiceLocator.getService("gaming", LivePluginComponent::class.java)
            .pushMessages.observeForever(pushObserver)
        // Also merged with any refresh the new observers trigger when they get a current value.
        requestRefresh()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dropping the queued message stops updateButton from running after detach and registering
        // download listeners again.
        refreshHandler.removeMessages(Msg.RefreshView.ordinal)
        unregisterDownloadListener()
        ServiceLocator.getService("gaming", LivePluginComponent::class.java)
            .notifications.removeObserver(gameObserver)
        ServiceLocator.getService("gaming", LivePluginComponent::class.java)
            .stateLive.removeObserver(downloadObserver)
        ServiceLocator.getService("gaming", LivePluginComponent::class.java)
            .pushMessages.removeObserver(pushObserver)
    }

    /**
     * Passing null restores the default behaviour of opening the game room.
     */
    fun setOnClickGameListener(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }
}
