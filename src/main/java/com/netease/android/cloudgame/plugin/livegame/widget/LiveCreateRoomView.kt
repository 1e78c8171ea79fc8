/*
 * Shows a floating panel that creates a live room for the game being played and reports the new
 * room id. Each time the view becomes visible it fetches the playing games and prefills the name
 * and greeting from the last created room. A create request comes from the button or the
 * greeting's Go key. It validates the name, makes sure a game code is known, leaves a live room
 * whose status does not match, shows a loading dialog and calls createRoom. A successful response
 * and error type 1700 (via requestLiveRoom) both end in onRoomCreated, which starts living, hides
 * the panel, may share and notifies mCreateListener. The shared playingGame field is set by
 * onPlayingGamesResult and read by createRoom and selectedRoomType.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.activityresult.ApplicationHolder
import app.contract.GameLauncher
import app.contract.PresenterProvider
import app.device.CustomizeSettingsConfig
import app.gameview.RtcEngine
import app.network.log.LiveGameRoomApi
import app.report.ReportServiceHolder as ReportManager
import app.res2.ServiceLocator
import app.toast.ToastUtils
import gameapi.GameInfoApi as GameService
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.CommonDescPopupWindow
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.gaming.core.GameSession
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.LiveRoomResp
import com.netease.android.cloudgame.plugin.export.data.GamePlayingItem as PlayingGame
import com.netease.android.cloudgame.plugin.export.data.RoomPrivilegeResource
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livegame.LiveGameService
import com.netease.android.cloudgame.plugin.livegame.R
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp
import com.netease.android.cloudgame.plugin.livegame.data.LastCreateRoomResp
import com.netease.android.cloudgame.utils.InputValidator
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import keyboard.KeyboardUtils
import logging.Logger
import java.util.HashMap
import java.util.Locale

class LiveCreateRoomView(
    context: Context,
    resource: RoomPrivilegeResource?
) : FrameLayout(context), View.OnLayoutChangeListener {

    /**
     * Callback that receives a room id, either from a create response or from the joined room
     * fetched after error type 1700; it is called only when the id is non-empty.
     */
    interface CreateRoomListener {
        fun onCreate(roomId: String)
    }

    /**
     * When true, onRoomCreated shows a success toast and opens the share flow, but only if the
     * context is an Activity.
     */
    var mShareAfterCreate = false

    /**
     * Notified as the last step of onRoomCreated, after the panel is hidden.
     */
    var mCreateListener: CreateRoomListener? = null

    private val TAG = "LiveCreateRoomView"
    /**
     * Read once on first access, which is during init, so later changes in the service do not
     * change which card views are shown.
     */
    private val roomPrivilegeSwitchOn by lazy {
        ServiceLocator.get("livegame", LiveGameService::class.java).isRoomLimitEnabled()
    }

    private val roomNameInput: EditText
    private val publicSwitch: SwitchCompat
    private val greetingInput: EditText
    private val createButton: LinearLayout

    private val optionSwitch: SwitchCompat

    /**
     * Null until the game list returns; it holds the first entry, and an empty list sets it back
     * to null.
     */
    private var playingGame: PlayingGame? = null
    /**
     * Stays non-null after the first create attempt, so createRoom checks isShowing rather than
     * null to block a second submit.
     */
    private var loadingDialog: BaseDialog2? = null

    /**
     * Room type sent to createRoom and the report: 0 only when a playing game exists and allows
     * rooms, otherwise 1, including before any game has loaded.
     */
    private val selectedRoomType: Int
        get() {
            val game = playingGame
            if (game == null || !game.roomAllowed) {
                return 1
            }
            return 0
        }

    init {
        // The layout has to be inflated before the lookups below; each !! throws if the layout
        // lacks that id.
        LayoutInflater.from(context).inflate(R.layout.i_live_create_room, this)

        roomNameInput = findViewById<EditText>(R.id.room_name)!!
        publicSwitch = findViewById<SwitchCompat>(R.id.room_public)!!
        greetingInput = findViewById<EditText>(R.id.greeting_str)!!
        createButton = findViewById<LinearLayout>(R.id.create_btn)!!
        optionSwitch = findViewById<SwitchCompat>(R.id.option_exit_enabled)!!

        // Next on the name field moves focus to the greeting, and Go on the greeting submits;
        // NO_EXTRACT_UI stops the keyboard from opening a full-screen editor.
        roomNameInput.imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        greetingInput.imeOptions = EditorInfo.IME_ACTION_GO or EditorInfo.IME_FLAG_NO_EXTRACT_UI

        val upgradeLayout = findViewById<LinearLayout>(R.id.upgrade_layout)!!
        val toUpgradeText = findViewById<TextView>(R.id.toupgrade_text)!!
        // The click is always reported, but the pay page opens only when the view is attached to
        // an Activity.
        toUpgradeText.setDebouncedClickListener {
            ReportManager.getInstance().reportEvent("live_openmore_click", mapOf("from" to "run"))
            val activity = toUpgradeText.getActivity()
            if (activity != null) {
                ServiceLocator.get("livegame", LiveGameService::class.java)
                    .openPayPage(activity)
            }
        }
        val countText: TextView = findViewById<TextView>(R.id.create_count_text)!!
        val remainText: TextView = findViewById<TextView>(R.id.card_remain_num)!!

        // Card info is shown only when the room limit is on and the stream type is 2; a null
        // resource, or any other type, hides the upgrade, count and remaining views.
        if (roomPrivilegeSwitchOn && resource?.controlRoomStreamType == 2) {
            val userRoomPrivilegeCardNum: Int = resource.userRoomPrivilegeCardNum
            // The formatted string goes through Html.fromHtml, so markup in the resource is
            // rendered instead of being shown as text.
            countText.text =
                Html.fromHtml(
                    formatResString(
                        R.string.privilege_card_count,
                        userRoomPrivilegeCardNum
                    )
                )
            upgradeLayout.visibility = View.VISIBLE

            // The remaining-card hint appears only when the user needs a privilege card to create
            // the room.
            if (resource.userNeedPrivilegeCard) {
                remainText.visibility = View.VISIBLE
            } else {
                remainText.visibility = View.GONE
            }
        } else {
            upgradeLayout.visibility = View.GONE
            countText.visibility = View.GONE
            remainText.visibility = View.GONE
        }

        // 点击空白区域收起键盘
        val blankArea = findViewById<View>(R.id.root_layout)
        // The blank area and the close button are looked up without !!, so the layout may omit
        // them without a crash.
        blankArea?.setOnClickListener { view ->
            onBlankAreaClick(
                view
            )
        }

        // 关闭按钮
        val closeButton = findViewById<View>(R.id.close_btn)
        closeButton?.setOnClickListener { view ->
            onCloseButtonClick(
                view
            )
        }

        // 输入框监听
        roomNameInput.setOnEditorActionListener { v, actionId, event ->
            onRoomNameEditorAction(
                v,
                actionId,
                event
            )
        }
        greetingInput.setOnEditorActionListener { v, actionId, event ->
            onGreetingEditorAction(
                v,
                actionId,
                event
            )
        }

        createButton.setOnClickListener { view -> onCreateClick(view) }

        // Runs onLayoutChange after the first layout pass, when child positions such as the
        // protection layout's left edge are known.
        addOnLayoutChangeListener(this)
    }

    /**
     * Called from the asynchronous loadGameInfo callback, so the protection view changes only
     * after game info arrives.
     */
    private fun applyPrivilegeStatus(info: GameInfo) {
        if (info.isAccountProtection()) {
            findViewById<View>(R.id.protection_view)!!.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.protection_view)!!.visibility = View.GONE
        }
    }

    private fun onBlankAreaClick(view: View) {
        KeyboardUtils.hideKeyboard(this)
    }

    private fun onCloseButtonClick(view: View) {
        KeyboardUtils.hideKeyboard(this)
        // Closing only hides the panel; showing it again triggers a fresh fetch in
        // onVisibilityChanged.
        visibility = View.GONE
    }

    private fun onRoomNameEditorAction(
        view: TextView?,
        actionId: Int,
        keyEvent: KeyEvent?
    ): Boolean {
        // Returning false for other actions leaves them to the default editor handling.
        if (actionId != EditorInfo.IME_ACTION_NEXT) return false
        greetingInput.requestFocus()
        return true
    }

    private fun onGreetingEditorAction(
        view: TextView?,
        actionId: Int,
        keyEvent: KeyEvent?
    ): Boolean {
        if (actionId != EditorInfo.IME_ACTION_GO) return false
        createRoom()
        return true
    }

    /**
     * Checks that the name is not empty before running the validator, and each failure shows its
     * own toast.
     */
    private fun isRoomNameValid(): Boolean {
        if (TextUtils.isEmpty(roomNameInput.text)) {
            ToastUtils.showIconToastRes(
                R.string.room_name_empty
            )
            return false
        }

        if (!InputValidator.isValidRoomName(roomNameInput.text)) {
            ToastUtils.showIconToastRes(
                R.string.room_name_invalid
            )
            return false
        }
        return true
    }

    private fun onCreateClick(view: View?) {
        createRoom()
    }

    private fun fillLastCreateRoom(data: LastCreateRoomResp) {
        // Both fields are needed; a response missing either one leaves the inputs as the user left
        // them.
        if (data.name == null || data.greetingStr == null) {
            return;
        }
        roomNameInput.setText(data.name)
        greetingInput.setText(data.greetingStr);
    }

    private fun createRoom() {
        // Ignores the request while a loading dialog is showing, which prevents duplicate create
        // calls.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            return
        }
        KeyboardUtils.hideKeyboard(this)
        if (!isRoomNameValid()) {
            return
        }
        Logger.info(TAG, "playing game: " + playingGame?.gameCode)
        // With no game code yet, this starts a fetch and returns without creating, so the user has
        // to submit again after the games load.
        if (TextUtils.isEmpty(playingGame?.gameCode)) {
            queryPlayingGames()
            return
        }

        val curStatus: LiveRoomStatus = ServiceLocator.getService(PresenterProvider::class.java).
                getPresenterConfig().getRoomStatus()

        Logger.info(
            TAG,
            " curRoom " + ServiceLocator.getService(PresenterProvider::class.java)
                .getPresenterConfig().getRoomInfo() + " , curLiveStatus " + curStatus
        )

        // When a current room exists and the presenter's status check fails, the live session is
        // exited before the new room is requested.
        if (ServiceLocator.getService(PresenterProvider::class.java).
            getPresenterConfig().getRoomInfo() != null &&
            !ServiceLocator.getService(PresenterProvider::class.java)
                .getPresenterConfig().matchesStatus(curStatus)) {
            ServiceLocator.get("livegame", ILiveGameService::class.java)
                .exitLive(false, null)
        }

        val reporter = ApplicationHolder.getReportService()
        val reporterMap = HashMap<String, Any?>()
        reporterMap["game_code"] = nullToEmpty(playingGame?.gameCode)
        reporterMap["room_type"] = selectedRoomType
        reporter.user("floating_live_open_room", reporterMap)
        // getActivity()!! throws if the view is not hosted in an Activity.
        loadingDialog =
            DialogHelper.showLoadingDialog(
                this@LiveCreateRoomView.getActivity()!!,
                getResString(R.string.creating_room),
                false
            )
        loadingDialog!!.show()
        val optionExitEnabled = optionSwitch.isChecked
        // The switch states and inputs are read at submit time, and an empty string is passed in
        // two argument positions.
        ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
            .createRoom(
                roomNameInput.text.toString(),
                selectedRoomType,
                nullToEmpty(playingGame?.gameCode),
                greetingInput.text.toString(),
                "",
                publicSwitch.isChecked,
                "",
                optionExitEnabled,
                { response -> onCreateRoomSuccess(response) },
                { errorType: Int, message: String -> onCreateRoomError(errorType, message) }
            )
    }

    private fun queryPlayingGames() {
        ServiceLocator.getService(GameLauncher::class.java).fetchGameList { games: List<PlayingGame> ->
            onPlayingGamesResult(
                games
            )
        }
    }

    private fun onPlayingGamesResult(games: List<PlayingGame>) {
        Logger.info(TAG, "playing games: $games")
        // Only the first game is used; the list order decides which game the room is created for.
        playingGame = games.firstOrNull()
        val gameCode = playingGame?.gameCode
        // Game info is loaded only for a non-empty code, so the protection view keeps its last
        // state otherwise.
        if (!gameCode.isNullOrEmpty()) {
            ServiceLocator.get("game", GameService::class.java)
                .loadGameInfo(gameCode, { info: GameInfo -> applyPrivilegeStatus(info) }, true)
        }
    }

    /**
     * Dismisses the loading dialog first, so a later submit is no longer blocked.
     */
    private fun onCreateRoomSuccess(response: CreateRoomResp) {
        loadingDialog?.dismiss()
        onRoomCreated(response.roomId, response.isControlRoomV1)
    }

    private fun onCreateRoomError(errorType: Int, message: String) {
        loadingDialog?.dismiss()
        // Error type 1700 fetches the joined room and treats it as created, 1790 and 1789 each
        // show a dialog, and any other type shows a toast with the message and type.
        when (errorType) {
            1700 -> ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
                .requestLiveRoom { joinedRoom: LiveRoomResp -> onJoinedRoomResp(joinedRoom) }

            1790 -> ServiceLocator.get("livegame", LiveGameService::class.java)
                .showLiveRoomReachMaxDialog(this@LiveCreateRoomView.getActivity()!!, "run")
            1789 -> ServiceLocator.get("livegame", LiveGameService::class.java)
                .showNoCardDialog(this@LiveCreateRoomView.getActivity()!!, "run")
            else -> ToastUtils.showIconToast(
                formatResString(
                    R.string.create_room_error,
                    message, errorType
                )
            )
        }
    }

    private fun onJoinedRoomResp(joinedRoomResp: LiveRoomResp) {
        // If no joined room is returned, the flow stops without hiding the panel.
        val room = joinedRoomResp.getJoinedLiveRoom() ?: return
        onRoomCreated(room.roomId, room.controlRoomV1)
    }

    private fun onRoomCreated(roomId: String?, isControlRoomV1: Boolean) {
        Logger.info(TAG, "create room $roomId success")
        // An empty id stops here, before streaming starts and before the listener is called.
        if (TextUtils.isEmpty(roomId)) {
            return
        }

        val codec = RtcEngine.codec()
        // For example, codec "H265/HEVC" lowercases to "h265/hevc" and sets isHevc to true, while
        // "H264" sets it to false; Locale.ROOT keeps the lowercasing independent of the device
        // locale.
        val isHevc = if (TextUtils.isEmpty(codec)) {
            false
        } else {
            codec.lowercase(Locale.ROOT).contains("hevc")
        }
        // Living starts only when the context implements SurfaceHolder2 and exposes a non-null
        // surface view.
        val surfaceView = context
        if (surfaceView is GameSession.SurfaceHolder2) {
            surfaceView.surfaceView?.startLiving(isHevc, isControlRoomV1)
        }
        visibility = View.GONE
        if (mShareAfterCreate) {
            ToastUtils.showToastTextWithFlag(
                context.getString(R.string.create_room_success),
                true
            )
            (context as? Activity)?.let {
                ServiceLocator.get("livegame", LiveGameService::class.java)
                    .shareLiveRoom(it, false)
            }
        }
        // roomId was checked as non-empty above, so the !! cannot throw here.
        mCreateListener?.onCreate(roomId!!)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Reacts only to this view itself becoming VISIBLE, not to changes on its ancestors; the
        // prefill callback overwrites anything typed in the fields.
        if (changedView == this && visibility == View.VISIBLE) {
            queryPlayingGames()
            ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
                .getLastCreateRoom { data: LastCreateRoomResp ->
                    fillLastCreateRoom(data = data)
                }
        }
    }

    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        Logger.debug(TAG, "onLayoutChange")
        // Removes the listener first, so the popup is built and bound once, on the first layout
        // only.
        this.removeOnLayoutChangeListener(this)
        // The protection layout's left position is taken after layout and used as the popup's
        // horizontal anchor.
        val anchorLeft = findViewById<View>(R.id.protection_layout)!!.left
        val popupWindow = CommonDescPopupWindow(
            context, CommonDescPopupWindow.Orientation.BOTTOM,
            200, anchorLeft
        )
        // Uses the configured "liveroom" notice text when present, otherwise the bundled string.
        popupWindow.setDescription(
            CustomizeSettingsConfig.getStringOrDefault(
                "liveroom", "account_protect_notice_text",
                getResString(R.string.account_protect_notice)
            )
        )
        // The popup is shown at the tapped protection text, and the listener is debounced against
        // repeated taps.
        findViewById<View>(R.id.protection_text)!!.setDebouncedClickListener {
            popupWindow.showAtAnchor(it)
        }
    }
}
