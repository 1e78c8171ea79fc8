/*
 * Shows an outgoing plain-text chat message. It binds the same way as the incoming text item:
 * content text, URL links routed to onLinkClick, @-mention highlighting in team sessions, and
 * long-press passed to an adapter that implements OnLongClickListener. It differs in three ways:
 * mentions are drawn in white, the outgoing text layout is inflated, and the menu adds only copy
 * in front of the base items. The TextView's tag is set to this item on each bind, and onLinkClick
 * uses it to ignore clicks that reach a recycled view now showing another message.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import app.activityresult.ApplicationHolder
import app.report.ReportService
import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.ListMenu
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.livechat.AtMentionHelper
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.nimlib.sdk.msg.model.IMMessage
import linktext.LinkTextHelper
import logging.Logger

class ChatMsgTextOutItem(message: IMMessage) : ChatMsgNormalItem(message), LinkTextHelper.LinkClickListener {

    private val logTag = "ChatMsgTextItemOut"

    override fun onLinkClick(v: View, url: String) {
        Logger.i(logTag, "onClickUrl $url")
        if (TextUtils.isEmpty(url)) {
            return
        }
        // The link opens only when the tagged item's message uuid matches this item's message.
        // This filters out clicks on a recycled view that is showing a different message.
        val chatMsgItem = v.tag as? ChatMsgItem
        if (chatMsgItem == null || chatMsgItem.message.uuid != message.uuid) {
            return
        }
        ServiceLocator.get(IPluginLink::class.java).openLink(v.getActivity()!!, url)
    }

    override fun onMenuItemClick(context: Context, menuItem: ListMenu.MenuItem) {
        // The base class handles the item first. Only the copy id gets the extra clipboard and
        // toast work here.
        super.onMenuItemClick(context, menuItem)
        if (menuItem.id == MenuId.MENU_ID_COPY.ordinal) {
            ReportService.ReportDefaults.user(ApplicationHolder.getReportService(), "text_copy")
            val manager = CGApp.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // This copies the raw message content, not the styled text shown on screen.
            manager.setPrimaryClip(ClipData.newPlainText("", message.content))
            ToastUtils.showPlainToastRes(LiveChatStrings.copySuccess)
        }
    }

    override fun getViewType(): Int {
        return ViewType.TEXT_OUT.viewType
    }

    override fun onBindView(holder: ChatMsgItem.ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)
        // The cast only works if the adapter built a ChatMsgTextOutViewHolder for
        // ViewType.TEXT_OUT.
        holder as ChatMsgTextOutViewHolder
        holder.contentText.text = message.content
        holder.contentText.tag = this
        LinkTextHelper.linkify(holder.contentText, true, this)
        if (isTeamSession()) {
            // Mentions get Color.WHITE here, while the incoming item uses the helper's default
            // highlight color.
            AtMentionHelper.highlightAtMentions(holder.contentText, message, Color.WHITE)
        }
        val listener = adapter as? View.OnLongClickListener
        // No long-click listener is set unless the adapter implements View.OnLongClickListener.
        if (listener != null) {
            holder.contentText.setOnLongClickListener {
                return@setOnLongClickListener dispatchLongClick(listener, it)
            }
        }
    }

    /**
     * The listener's return value is passed straight back, so the adapter decides whether the long
     * press is consumed.
     */
    private fun dispatchLongClick(listener: View.OnLongClickListener, it: View): Boolean {
        // cancel the pending touch before handing over to the long-click listener
        val uptimeMillis = SystemClock.uptimeMillis()
        val ev = MotionEvent.obtain(
            uptimeMillis,
            uptimeMillis,
            MotionEvent.ACTION_CANCEL,
            0.0f,
            0.0f,
            0
        )
        it.dispatchTouchEvent(ev)
        return listener.onLongClick(it)
        
    }

    override fun getMenuItems(): MutableList<ListMenu.MenuItem> {
        // The list starts as a copy of the base items, and copy is inserted at index 0. For
        // example, base items [A, B] become [copy, A, B]. Unlike the incoming item, no report
        // entry is added.
        return ArrayList<ListMenu.MenuItem>(super.getMenuItems()).apply {
            add(0, ListMenu.MenuItem(MenuId.MENU_ID_COPY.ordinal, LiveChatStrings.copy.getResString()))
        }
    }

    /**
     * The outgoing text layout is inflated into the content stub once per holder. contentText is
     * then found inside the inflated layout.
     */
    class ChatMsgTextOutViewHolder(itemView: View) : ChatMsgNormalItem.ViewHolder(itemView) {

        val contentText: TextView

        init {
            val stub = itemView.findViewById<ViewStub>(LiveChatIds.msgContentStub)!!
            stub.layoutResource = LiveChatLayouts.textMsgOut
            extraView = stub.inflate()

            contentText = itemView.findViewById(LiveChatIds.msgContentText)!!
        }
    }
}
