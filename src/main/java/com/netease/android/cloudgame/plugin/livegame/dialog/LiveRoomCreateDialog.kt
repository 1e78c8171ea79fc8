/*
 * Shows a full-screen form for creating a live game room and sends the create request. onCreate
 * wires every view once. It reads the caller-filled RoomCreateState, backfills name, greeting and
 * password from the last created room, and preselects a recommended chat group. The selected game,
 * group tid and privilege switch are kept in fields that the confirm button reads. The confirm
 * click validates the inputs, shows a reused loading dialog and calls
 * LiveGameRoomApi.createLiveRoom, then either opens the room page or routes the error code through
 * handleCreateRoomError.
 */
package com.netease.android.cloudgame.plugin.livegame.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.CommonDescPopupWindow
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.plugin.export.data.RoomPrivilegeResource
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.plugin.livegame.LiveGameService
import com.netease.android.cloudgame.plugin.livegame.R
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp
import com.netease.android.cloudgame.plugin.livegame.data.LastCreateRoomResp
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.InputValidator
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners
import config.DeviceInfo
import config.SwitchConfig
import app.device.CustomizeSettingsConfig
import gameapi.GameInfoApi as GameApi
import app.contract.GameSelector
import livechat.LiveChatGroupService
import app.network.log.LiveGameRoomApi
import app.report.ReportServiceHolder
import router.Router
import app.res2.ServiceLocator
import app.toast.ToastUtils
import widget.SimpleTextWatcher

/**
 * privilegeResource may be null, and then the privilege bar, hint and card tip are hidden. from is
 * sent with the report events and passed to the LiveGameService dialogs in handleCreateRoomError.
 */
class LiveRoomCreateDialog(
    activity: Activity,
    private val privilegeResource: RoomPrivilegeResource?,
    val from: String?,
) : CommonDialog(activity) {

    /**
     * Must be filled by the caller before the dialog is created, because onCreate reads
     * privilegeEnabled and roomInfo only once. confirmCallback runs on every confirm that passes
     * validation.
     */
    val roomCreateState = RoomCreateState()

    /**
     * Lazy, so the service is asked once, on first read in onCreate, and that answer holds for the
     * life of this dialog instance.
     */
    private val roomPrivilegeSwitchOn: Boolean by lazy {
        ServiceLocator.get("livegame", LiveGameService::class.java).isRoomLimitEnabled()
    }

    /**
     * Seeded from the switch's initial checked state in onCreate and then kept in step by
     * onPrivilegeSwitchChanged. It is sent as privilegeSwitch in the create request.
     */
    private var privilegeSwitchChecked = false
    /**
     * Loading dialog built on the first confirm and reused on later confirms, where it is
     * dismissed and shown again.
     */
    var createDialog: Dialog? = null
    /**
     * Tid of the chosen chat group. It is null until a group is picked or recommended, and
     * updateGroupInfo sets it to an empty string when it gets no group. Null is sent as an empty
     * groupTid.
     */
    private var selectedGroupTid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.live_room_create_dialog)
        setWindowMode(BaseDialog.WindowMode.FULL_SCREEN)
        super.onCreate(savedInstanceState)

        // 游戏选择
        val gameSelLayout = findViewById<View>(R.id.game_select_layout)
        // Because the flag is read only here, setting privilegeEnabled after onCreate does not
        // reveal the game picker.
        if (!roomCreateState.privilegeEnabled) {
            gameSelLayout.visibility = View.GONE
        } else {
            gameSelLayout.setDebouncedClickListener {
                val gameSelector = ServiceLocator.get("game", GameSelector::class.java)
                gameSelector.showSingleGameDialog(
                    hostActivity, object : GameSelector.OnGameConfirmListener {
                        override fun onConfirm(dialog: Dialog, selectGame: GameInfo?) {
                            // The picked game, possibly null, replaces roomInfo, and its gameCode
                            // is what the create request sends. refreshRoomInfo ignores null, so
                            // the previous game stays drawn.
                            roomCreateState.roomInfo = selectGame
                            refreshRoomInfo()
                        }
                    },
                    GameSelector.SelectGameOption().apply {
                        setLiveGame(true)
                        // Mobile games are hidden from the picker when this device's name is in
                        // the switch-config list.
                        setHideMobileGame(
                            SwitchConfig.isInList(
                                "limit_mobilegame_show",
                                "gametogether_new",
                                DeviceInfo.getDeviceName()
                            )
                        )
                    }
                )
            }
        }

        // 房间特权
        val privilegeBar = findViewById<LinearLayout>(R.id.privilege_bar)
        findViewById<TextView>(R.id.privilege_more).setDebouncedClickListener {
            ReportServiceHolder.getService().report("live_openmore_click", mapOf("from" to (from ?: "")))
            ServiceLocator.get("livegame", LiveGameService::class.java).openPayPage(hostActivity)
        }
        val privilegeHint = findViewById<TextView>(R.id.privilege_hint)
        val privilegeCard = findViewById<TextView>(R.id.privilege_card_tip)
        // The bar appears only when the service switch is on, a resource was passed and its
        // controlRoomStreamType equals 2. Every other case hides the bar, hint and card tip
        // together.
        if (!roomPrivilegeSwitchOn) {
            privilegeBar.visibility = View.GONE
            privilegeHint.visibility = View.GONE
            privilegeCard.visibility = View.GONE
        } else if (privilegeResource != null && privilegeResource.controlRoomStreamType == 2) {
            val userPrivilegeNum = privilegeResource.userRoomPrivilegeCardNum
            // The formatted string carrying the user's card count goes through Html.fromHtml, so
            // any markup in the resource string is rendered.
            privilegeHint.text = Html.fromHtml(
                formatResString(
                    R.string.live_game_privilege_use_for_create_room,
                    userPrivilegeNum
                )
            )
            privilegeBar.visibility = View.VISIBLE
            // The card tip shows only when the resource says the user needs a privilege card.
            privilegeCard.visibility = if (privilegeResource.userNeedPrivilegeCard) View.VISIBLE else View.GONE
        } else {
            privilegeBar.visibility = View.GONE
            privilegeHint.visibility = View.GONE
            privilegeCard.visibility = View.GONE
        }

        findViewById<TextView>(R.id.dialog_title).text = getResString(R.string.live_game_create_room)
        findViewById<TextView>(R.id.create_room_btn_text).text = getResString(R.string.live_game_create_room)
        val roomNameEdt = findViewById<EditText>(R.id.room_name_edt)
        val roomWelcomeEdt = findViewById<EditText>(R.id.room_welcome_edt)
        val roomPwdEdt = findViewById<EditText>(R.id.room_pwd_edt)
        // 回填上次创建房间时的信息
        ServiceLocator.get("livegame", LiveGameRoomApi::class.java).getLastCreateRoom { resp: LastCreateRoomResp ->
            if (!isShowing) {
                // The response can arrive after the dialog has been dismissed, and then nothing is
                // filled.
                return@getLastCreateRoom
            }
            // Fields are filled only when both name and greeting are non-null, and a missing
            // password becomes empty text. Setting the name also fires RoomNameTextWatcher, which
            // enables the create button.
            resp.name?.let { name ->
                resp.greetingStr?.let { greetings ->
                    roomNameEdt.setText(name)
                    roomWelcomeEdt.setText(greetings)
                    roomPwdEdt.setText(resp.code ?: "")
                }
            }
        }

        // 创建房间
        val createRoomBtn = findViewById<LinearLayout>(R.id.create_room_btn)
        // The watcher reacts only to edits, so until the first change the button keeps its
        // layout-defined look and enabled state.
        roomNameEdt.addTextChangedListener(RoomNameTextWatcher(createRoomBtn))

        val protectPopupDesc = CommonDescPopupWindow(
            hostActivity,
            CommonDescPopupWindow.Orientation.TOP,
            200,
            16.dpToPx()
        )
        // The popup text comes from the remote settings key, with the bundled string as fallback
        // when the key is absent.
        protectPopupDesc.setDescription(
            CustomizeSettingsConfig.instance.getStringOrDefault(
                "liveroom",
                "account_protect_notice_text",
                getResString(R.string.live_game_account_protect_notice)
            )
        )
        findViewById<View>(R.id.account_protect_help).setDebouncedClickListener {
            protectPopupDesc.showAtAnchor(it)
        }

        // 刷新已选游戏的信息
        roomCreateState.roomInfo?.let { game ->
            refreshRoomInfo()
            // A preselected game is first drawn from the data the caller passed. It is then
            // reloaded by gameCode, empty if missing, and redrawn when the fresh info arrives.
            ServiceLocator.get("game", GameApi::class.java).loadGameInfo(game.gameCode ?: "", { gameInfo ->
                roomCreateState.roomInfo = gameInfo
                refreshRoomInfo()
            }, true)
        }

        findViewById<SwitchCompat>(R.id.privilege_switch).apply {
            // The switch's starting state is copied before the listener is attached, so the field
            // matches the switch even if the user never touches it.
            privilegeSwitchChecked = isChecked
            setOnCheckedChangeListener { btn, checked -> onPrivilegeSwitchChanged(btn, checked) }
        }

        val groupLayout = findViewById<View>(R.id.group_select_layout)
        // Group selection needs BaseActivity for its result callback. With any other host, the
        // layout keeps its XML visibility and gets no click handler.
        val baseActivity = hostActivity as? BaseActivity
        if (baseActivity != null) {
            groupLayout.visibility = View.VISIBLE
            baseActivity.let { activity ->
                groupLayout.findViewById<View>(R.id.group_card)!!.setRoundCorners(8.dpToPx())
                groupLayout.setDebouncedClickListener {
                    // The current tid is passed so the picker can mark it. Request code 256 must
                    // match the one given to addActivityResultCallback below, or the result is
                    // never delivered here.
                    Router.getInstance().build("/livechat/SelectGroupActivity")
                        .withString("PRE_SELECTED_GROUP_TID", selectedGroupTid)
                        .navigation(activity, 256)
                    // A callback is added on each click of the group layout. Only RESULT_OK is
                    // handled, and a result without a group extra passes null, which resets the
                    // view to the default layout.
                    activity.addActivityResultCallback(256, object : BaseActivity.ActivityResultCallback {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            if (resultCode == Activity.RESULT_OK) {
                                updateGroupInfo(data?.getSerializableExtra("RESULT_SELECTED_GROUP") as? GroupRecommendInfo)
                            }
                        }
                    })
                }
            }
        }

        createRoomBtn.setDebouncedClickListener {
            // The checks run in order: empty name, name format, password format. The first failure
            // shows its toast and stops before any reporting or network call.
            if (roomNameEdt.text.isNullOrEmpty()) {
                ToastUtils.showToastRes(R.string.live_game_room_name_empty)
                return@setDebouncedClickListener
            }
            if (!InputValidator.isValidRoomName(roomNameEdt.text)) {
                ToastUtils.showToastRes(R.string.live_game_room_name_invalid)
                return@setDebouncedClickListener
            }
            // 室间暗号允许为空
            if (!roomPwdEdt.text.isNullOrEmpty()) {
                // Only a non-empty password is format-checked, and an empty one is sent as an
                // empty string.
                if (!InputValidator.isValidRoomPwd(roomPwdEdt.text)) {
                    ToastUtils.showToastRes(R.string.live_game_room_pwd_invalid)
                    return@setDebouncedClickListener
                }
            }

            ReportServiceHolder.getService().report("live_openconfirm_click", mapOf("from" to (from ?: "")))

            // A loading dialog left from an earlier confirm is dismissed and then shown again, so
            // a single instance serves all attempts.
            if (createDialog != null) {
                createDialog?.dismiss()
            }
            if (createDialog == null) {
                createDialog = DialogHelper.createLoadingDialog(
                    hostActivity,
                    getResString(R.string.live_game_creating_room),
                    true
                )
            }
            createDialog!!.show()
            // confirmCallback and applyCloudGameRight(false) both run before the request is sent,
            // whatever its outcome.
            roomCreateState.confirmCallback?.call()
            ServiceLocator.get("livegame", LiveGameService::class.java).applyCloudGameRight(false)

            // Positional arguments are the name, 0, the selected game's code, the greeting and the
            // password. The game code is empty when no game is chosen.
            ServiceLocator.get("livegame", LiveGameRoomApi::class.java).createLiveRoom(
                roomNameEdt.text.toString(),
                0,
                roomCreateState.roomInfo?.gameCode ?: "",
                roomWelcomeEdt.text.toString(),
                roomPwdEdt.text.toString(),
                groupTid = selectedGroupTid ?: "",
                privilegeSwitch = privilegeSwitchChecked,
                callback = SimpleHttp.ResponseCallback<CreateRoomResp> { resp ->
                    createDialog?.dismiss()
                    // On success, both the loading dialog and this dialog close before the room
                    // page opens with the returned roomId.
                    dismiss()
                    Router.getInstance().build("/livegame/LiveRoomActivity")
                        .withString("Room_Id", resp.roomId)
                        .navigation(hostActivity)
                },
                failCallback = { code, msg ->
                    createDialog?.dismiss()
                    handleCreateRoomError(hostActivity, code, msg)
                })
        }
        // Managed groups load alongside the form, with no failure handler passed. The list goes to
        // applyRecommendGroups with the group layout as the view to hide.
        ServiceLocator.get("livechat", LiveChatGroupService::class.java).getUserManagerGroups(SimpleHttp.ResponseCallback { groups ->
            applyRecommendGroups(groupLayout, groups)
        }, null)
    }

    /**
     * Redraws the name, the icon and the account-protection row from roomInfo. It does nothing
     * when roomInfo is null.
     */
    private fun refreshRoomInfo() {
        roomCreateState.roomInfo?.let { game ->
            findViewById<TextView>(R.id.game_name).text = game.name
            ImageLoader.load(
                hostActivity,
                findViewById<ImageView>(R.id.game_icon),
                game.icon
            )
            findViewById<View>(R.id.account_protect_layout).visibility =
                if (game.isAccountProtection()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Enables the create button and swaps its background according to whether the name field holds
     * any text. Example: clearing the last character disables it and applies the disabled
     * background.
     */
    class RoomNameTextWatcher(
        private val layout: LinearLayout,
    ) : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            if (s.isNotEmpty()) {
                layout.isEnabled = true
                layout.setBackgroundResource(R.drawable.live_room_create_enabled_bg)
            } else {
                layout.isEnabled = false
                layout.setBackgroundResource(R.drawable.live_room_create_disabled_bg)
            }
        }
    }

    private fun onPrivilegeSwitchChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        // Only records the new state; nothing is sent until the confirm click reads it.
        privilegeSwitchChecked = isChecked
    }

    private fun updateGroupInfo(g: GroupRecommendInfo?) {
        // A null group stores an empty tid here, not null, and the create request sends it as
        // such.
        selectedGroupTid = g?.tid ?: ""
        val defaultLayout = findViewById<View>(R.id.group_default_layout)
        val selectedLayout = findViewById<Group>(R.id.group_selected)
        val selectedGroupPro = findViewById<ImageView>(R.id.group_icon)
        val selectedGroupName = findViewById<TextView>(R.id.group_name)
        // A null group or an empty tid shows the default layout. Otherwise the selected Group
        // shows the icon and name, and LiveChatHelper.randomChoice() is passed as the loader's
        // extra argument.
        if (g?.tid.isNullOrEmpty()) {
            defaultLayout.visibility = View.VISIBLE
            selectedLayout.visibility = View.GONE
        } else {
            defaultLayout.visibility = View.GONE
            selectedLayout.visibility = View.VISIBLE
            ImageLoader.load(
                selectedGroupPro.context,
                selectedGroupPro,
                g?.icon,
                LiveChatHelper.randomChoice()
            )
            selectedGroupName.text = g?.tname
        }
    }

    // 按错误码处理创建房间失败
    private fun handleCreateRoomError(
        activity: Activity,
        code: Int,
        msg: String?
    ) {
        // Codes 1790 and 1789 open LiveGameService dialogs with from as source. Code 1908 shows a
        // one-button notice whose text comes from remote settings with a bundled fallback. Code
        // 1910 starts the account service's real-name check for the create-room scene. Any other
        // code toasts the server message.
        when (code) {
            1790 -> ServiceLocator.get("livegame", LiveGameService::class.java).showLiveRoomReachMaxDialog(
                hostActivity,
                from
            )

            1789 -> ServiceLocator.get("livegame", LiveGameService::class.java).showNoCardDialog(
                hostActivity,
                from
            )

            1908 -> {
                val msgUnderage = CustomizeSettingsConfig.instance.getStringOrDefault(
                    "realname",
                    "liveroom_underage_toast",
                    getResString(R.string.live_game_realname_underage)
                )
                DialogHelper.showCommonDialog(activity, "", msgUnderage, getResString(R.string.common_btn_iknow), null)
                    .show()
            }

            1910 -> ServiceLocator.get("account", IAccountService::class.java).checkRealName(
                activity,
                IAccountService.RealNameScene.SCENE_CREATE_LIVE_ROOM,
                null,
                null
            )

            else -> ToastUtils.showToast(msg)
        }
    }

    /**
     * Plain mutable holder filled by the caller. The dialog itself only ever changes roomInfo.
     */
    class RoomCreateState {
        var privilegeEnabled = false
        var roomInfo: GameInfo? = null
        var confirmCallback: Callback? = null
    }

    // 默认选中剩余名额最多的群组
    private fun applyRecommendGroups(defaultLayout: View, groups: List<GroupRecommendInfo>) {
        // An empty list hides the whole group layout, not just its default part.
        if (groups.isEmpty()) {
            defaultLayout.visibility = View.GONE
            return
        }
        // maxByOrNull picks the group with the most free slots and keeps the first of equal
        // maxima. Example: limit/num pairs 200/150 and 100/20 give 50 and 80, so the second group
        // is chosen.
        groups.maxByOrNull {
            it.groupMemberLimit - it.groupMemberNum
        }.let {
            // If even the best group has no free slots, as with 100/100, nothing is preselected
            // and the group layout is hidden.
            if (it == null || it.groupMemberLimit - it.groupMemberNum > 0) {
                updateGroupInfo(it)
            } else {
                defaultLayout.visibility = View.GONE
            }
        }
    }
}
