/*
 * Base for chat rows that show a sender avatar, an optional nickname and a send-status indicator
 * around a message-specific extra view. onBindView first chooses between a recalled-message tip
 * and the normal layout. It then rebinds sender contact data and click handlers only when the
 * sender differs from the message last bound to the row, which it tracks through a keyed tag on
 * itemView. Outgoing messages also get a progress or error indicator with tap-to-resend.
 * Subclasses call super.onBindView before filling their own extra view, and onMenuItemClick turns
 * the report menu entry into navigation to a report screen.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import app.contract.ContactApi
import app.contract.ViewStateUpdater
import android.content.Context
import android.view.View
import android.widget.TextView
import com.netease.android.cloudgame.commonui.view.ListMenu
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.DialogOptions
import com.netease.android.cloudgame.plugin.livechat.R
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.view.AvatarView
import com.netease.android.cloudgame.view.NicknameTextView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import logging.Logger
import router.Router
import app.res2.ServiceLocator
import app.report.ReportServiceHolder as Stats
import tips.MsgTipHelper

abstract class ChatMsgNormalItem(message: IMMessage) : ChatMsgItem(message), ListMenu.Listener {

    private val TAG = "ChatMsgNormalItem"

    /**
     * Views shared by every normal chat row. The avatar and tip views must exist in the layout,
     * because the !! throws otherwise. The nickname and status views are optional and stay null
     * when the layout lacks them.
     */
    open class ViewHolder(view: View) : ChatMsgViewHolder(view) {
        val avatarView: AvatarView = view.findViewById(R.id.avatar_view)!!
        val tipView: TextView = view.findViewById(R.id.message_tip_view)!!

        val nicknameView =
            (itemView.findViewById<View?>(R.id.nickname_view) as NicknameTextView?)

        val statusView = itemView.findViewById<View?>(R.id.status_view)

        /**
         * Subscribes the row to live contact data for uid through ContactApi.bindContactLabel,
         * keyed to itemView. A null uid changes nothing, so the previously shown nickname and
         * avatar stay.
         */
        fun bindContact(uid: String?, nick: String?) {
            if (uid != null) {
                ServiceLocator.getService("account", ContactApi::class.java).bindContactLabel(
                    uid,
                    itemView,
                    true,
                    object : ViewStateUpdater<Contact>() {
                        // Runs whenever contact data arrives. A null contact clears the nickname
                        // text and lets Contact.pickColor choose the colour, with transparent
                        // white as the fallback; it also shows the default avatar and a
                        // transparent frame placeholder.
                        override fun onUpdate(animated: Boolean, data: Contact?) {
                            nicknameView?.text = data?.nickName ?: ""
                            nicknameView?.setTextColor(
                                Contact.pickColor(data, getColor2(R.color.transparent_white))
                            )
                            ImageLoader.glideLoader.apply {
                                displayUrlWithPlaceholder(
                                    context,
                                    avatarView.avatar,
                                    data?.avatar,
                                    R.drawable.common_default_avatar
                                )
                                displayUrlWithPlaceholder(
                                    context,
                                    avatarView.avatarFrame,
                                    data?.avatarFrame,
                                    R.drawable.transparent
                                )

                            }

                        }
                    }
                )
            }
        }
    }

    /**
     * Binding order matters: super.onBindView runs first, then the recall branch may return early,
     * then sender data is bound, then the send status.
     */
    override fun onBindView(holder: ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)
        val viewHolder = holder as ViewHolder

        // A recalled message collapses the row to a single tip line. Returning here also skips
        // updating the itemView tag, so the next bind compares its sender with the last
        // non-recalled message shown in this row.
        if (MsgTipHelper.isRecalled(message)) {
            holder.extraView?.visibility = View.GONE
            viewHolder.avatarView.visibility = View.GONE
            viewHolder.statusView?.visibility = View.GONE
            viewHolder.nicknameView?.visibility = View.GONE
            viewHolder.tipView.visibility = View.VISIBLE

            viewHolder.tipView.text = MsgTipHelper.getTipText(message)
            return
        } else {
            holder.extraView?.visibility = View.VISIBLE
            viewHolder.tipView.visibility = View.GONE
            viewHolder.avatarView.visibility = View.VISIBLE
            // Nickname visibility is only changed for incoming messages: it is shown in team
            // sessions and hidden in one-to-one chats.
            if (!isOutgoing) viewHolder.nicknameView?.visibility = if (isTeamSession) View.VISIBLE else View.GONE
        }

        // the row keeps the last bound message as a tag; only rebind the sender when it changed
        var reloadAvatar = true
        (holder.itemView.getTag(R.id.livechat_tag_item_id1) as? IMMessage)?.let { msg ->
            reloadAvatar = msg.fromAccount != message.fromAccount
        }
        Logger.debug(TAG, "reloadAvatar $reloadAvatar")
        // Example: the tag holds a message from account A and the new message is also from A, so
        // reloadAvatar is false and the existing contact binding and click handlers are kept. A
        // row with no tag yet, or a new sender B, rebinds.
        if (reloadAvatar) {
            viewHolder.bindContact(message.fromAccount, message.fromNick)

            viewHolder.avatarView.setAvatarBorder(R.drawable.livechat_avatar)
            if (!isOutgoing) {
                viewHolder.nicknameView?.apply {
                    visibility = if (isTeamSession) View.VISIBLE else View.GONE

                    setTag(R.id.livechat_tag_item_id1, message)
                    // The handler reads the message back from the view tag at click time instead
                    // of capturing it. When a later bind skips the rebind for the same sender, the
                    // stored message still resolves to the right account.
                    setDebouncedClickListener {
                        var buddy = it.getTag(R.id.livechat_tag_item_id1) as? IMMessage
                        buddy?.let {
                            Logger.info(
                                TAG,
                                "click nickname of ${buddy.fromNick}"
                            )
                            Stats.reporter()
                                .report("username_click", hashMapOf("type" to if (isTeamSession) "group" else "single"))

                            // The contact dialog needs an Activity. If the context does not
                            // resolve to one, the click is only logged and reported.
                            getActivity(holder.context)?.let {
                                ServiceLocator.getService("account", ContactApi::class.java).createContactDialog(
                                    it, buddy.fromAccount, DialogOptions().apply {
                                        setTeamSession(isTeamSession)
                                    }
                                )?.show()
                            }
                        }
                    }
                }
                viewHolder.avatarView.apply {
                    setTag(R.id.livechat_tag_item_id1, message)
                    setDebouncedClickListener {
                        var buddy = it.getTag(R.id.livechat_tag_item_id1) as? IMMessage
                        buddy?.let {
                            Logger.info(
                                TAG,
                                "click avatar of ${buddy.fromAccount}"
                            )
                            Stats.reporter()
                                .report("username_click", hashMapOf("type" to if (isTeamSession) "group" else "single"))

                            getActivity(holder.context)?.let {
                                ServiceLocator.getService("account", ContactApi::class.java).createContactDialog(
                                    it, buddy.fromAccount, DialogOptions().apply {
                                        setTeamSession(isTeamSession)
                                    }
                                )?.show()
                            }
                        }
                    }
                }

                // Stores this item as the avatar's plain, unkeyed tag, separate from the keyed
                // message tag, so the view handed to the adapter's long-click handler carries this
                // item. Long-press is only wired when the adapter implements
                // View.OnLongClickListener.
                viewHolder.avatarView.setTag(this)
                val longClickListener = adapter as? View.OnLongClickListener
                longClickListener?.let {
                    viewHolder.avatarView.setOnLongClickListener { view ->
                        longClickListener.onLongClick(view)
                    }
                }
            }
        }
        // Recorded after the sender check, so the next bind of this row compares against this
        // message.
        holder.itemView.setTag(R.id.livechat_tag_item_id1, message)

        // Only outgoing rows show send status. A sending status shows the progress bar, a failed
        // status shows the error icon, and any other status hides the whole indicator.
        if (isOutgoing) {
            viewHolder.statusView?.let { status ->
                when (message.status) {
                    MsgStatusEnum.sending -> {
                        status.visibility = View.VISIBLE
                        status.findViewById<View>(R.id.progress_bar)!!.visibility = View.VISIBLE
                        status.findViewById<View>(R.id.error_view)!!.visibility = View.GONE
                    }

                    MsgStatusEnum.fail -> {
                        status.visibility = View.VISIBLE
                        status.findViewById<View>(R.id.progress_bar)!!.visibility = View.GONE
                        status.findViewById<View>(R.id.error_view)!!.visibility = View.VISIBLE

                        // tapping the error icon resends the message
                        status.findViewById<View>(R.id.error_view)!!.setDebouncedClickListener {
                            // On tap the indicator switches to progress straight away, then the
                            // same message is passed to MsgService.sendMessage with the resend
                            // flag set to true.
                            status.findViewById<View>(R.id.progress_bar)!!.visibility = View.VISIBLE
                            status.findViewById<View>(R.id.error_view)!!.visibility = View.GONE
                            NIMClient.getService(MsgService::class.java)
                                .sendMessage(message,true)
                        }

                    }

                    else -> status.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Only the report entry is handled, matched by the ordinal of
     * ChatMsgItem.MenuId.MENU_ID_REPORT. Other ids are logged and ignored.
     */
    override fun onMenuItemClick(context: Context, menuItem: ListMenu.MenuItem) {
        Logger.info(TAG, "context $context, selected menu ${menuItem.id}")
        when (menuItem.id) {
            ChatMsgItem.MenuId.MENU_ID_REPORT.ordinal -> {
                // Opens the report screen with the session id, sender, server id, time, type value
                // and content. When content is null, the raw attachment string is sent instead.
                Router.getInstance().build("/livechat/ReportChatActivity")
                    .withString("CONTACT_ID", message.sessionId)
                    .withString("MSG_FROM", message.fromAccount)
                    .withLong("MSG_ID", message.serverId)
                    .withLong("MSG_TIME", message.time)
                    .withInt("MSG_TYPE", message.msgType.value)
                    .withString("MSG_CONTENT", message.content ?: message.attachStr)
                    .navigation(context)
            }
        }
    }

    /**
     * A normal row has no long-press menu entries by default; subclasses override this to offer
     * some.
     */
    open fun getMenuItems(): List<ListMenu.MenuItem> = emptyList()
}
