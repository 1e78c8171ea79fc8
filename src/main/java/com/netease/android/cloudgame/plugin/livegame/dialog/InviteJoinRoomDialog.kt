package com.netease.android.cloudgame.plugin.livegame.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.contract.ContactApi
import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.data.LiveChatInfo
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.plugin.livegame.LiveInviteService
import com.netease.android.cloudgame.plugin.livegame.R
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import livechat.LiveChatDataService

/**
 * Invites others into the current room: friends (each gets a room card in private chat), groups
 * (a room card in the group chat) or a share of the room link. Each choice closes this dialog.
 */
class InviteJoinRoomDialog(private val host: Activity) : CommonDialog(host) {

    override fun onCreate(savedInstanceState: Bundle?) {
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        addChoice(list, R.string.livegame_invite_friend) {
            ServiceLocator.getService("livechat", LiveChatDataService::class.java).showInviteFriendDialog(host,
                LiveChatInfo(getResString(R.string.livegame_invite_friend), "已邀请", "邀请", object : LiveChatInfo.Callback {
                    override fun onSelect(chatId: String) {
                        // The friend list hands the friend's IM account; the invite names the user,
                        // whose contact is fetched when the app does not know it yet.
                        val known = ServiceLocator.getService("account", ContactApi::class.java)
                            .findContactByYunXinId(chatId, false)
                        if (known != null) {
                            sendRoomInvite(known.userId)
                        } else {
                            ServiceLocator.getService("account", AccountHttpService::class.java).fetchContactsInfo(emptyList(), listOf(chatId),
                                { found -> found.firstOrNull()?.let { sendRoomInvite(it.userId) } }) { _, msg -> ToastUtils.showErrorToast(msg) }
                        }
                    }
                }))
        }
        addChoice(list, R.string.livegame_invite_group_title) {
            ServiceLocator.getService("livegame", ILiveGameService::class.java).inviteToGroupChat(host, null)
        }
        addChoice(list, R.string.livegame_share_room) {
            ServiceLocator.getService("livegame", ILiveGameService::class.java).shareLiveRoom(host, false)
        }
        setCustomView(list)
        super.onCreate(savedInstanceState)
        setMessage(getResString(R.string.livegame_invite_title))
    }

    private fun sendRoomInvite(userId: String?) {
        ServiceLocator.getService("livegame", LiveInviteService::class.java)
            .sendP2pInvite(userId, null) { _, msg -> ToastUtils.showErrorToast(msg) }
    }

    private fun addChoice(list: LinearLayout, text: Int, action: () -> Unit) {
        val item = TextView(context)
        item.setText(text)
        item.textSize = 16f
        item.setPadding(16.dpToPx(), 12.dpToPx(), 16.dpToPx(), 12.dpToPx())
        item.setDebouncedClickListener {
            dismiss()
            action()
        }
        list.addView(item)
    }
}
