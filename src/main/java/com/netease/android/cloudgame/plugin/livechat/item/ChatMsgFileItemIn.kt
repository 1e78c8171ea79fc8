/*
 * Binds an incoming file chat message to its row. onBindView runs the base binding, casts the
 * holder to FileInViewHolder and the attachment to FileAttachment, fills in the name and size,
 * then hands off to refreshActionButton. The button state is chosen in a fixed order: a local file
 * at pathForSave comes first, then a transferring status, and otherwise a download prompt.
 * FileInViewHolder inflates the file content into the row's stub once, when the holder is built,
 * so the three views exist before any bind.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.netease.android.cloudgame.plugin.livechat.LayoutIds
import com.netease.android.cloudgame.plugin.livechat.StringIds
import com.netease.android.cloudgame.plugin.livechat.ViewIds
import com.netease.android.cloudgame.utils.getResString as getStr
import com.netease.android.cloudgame.utils.setDebouncedClickListener as setClickListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import logging.Logger
import java.io.File

/**
 * Incoming file message. Shows the file name + size and an action button that downloads the
 * attachment via NIMClient.getService(MsgService::class.java).downloadAttachment(...), or opens it
 * with FileSizeFormatter.openFile once the file exists locally.
 */
class ChatMsgFileItemIn(message: IMMessage) : ChatMsgNormalItem(message) {
    private val tag = "ChatMsgFileItemIn"

    override fun onBindView(holder: ChatMsgItem.ChatMsgViewHolder, list: List<Any>) {
        super.onBindView(holder, list)
        // The cast assumes the adapter built this holder for the FILE_IN type returned by
        // getViewType. Any other holder throws ClassCastException.
        val h = holder as FileInViewHolder
        val att = message.attachment as? FileAttachment
        // A missing or non-file attachment gets a placeholder label and a hidden button, so no
        // listener is ever attached for a null attachment.
        if (att == null) {
            h.nameView.text = getStr(StringIds.file_invalid)
            h.sizeView.text = ""
            h.actionView.visibility = View.GONE
            return
        }
        // displayName is preferred, and fileName is used only when displayName is null.
        h.nameView.text = att.displayName ?: att.fileName
        h.sizeView.text = FileSizeFormatter.format(att.size)
        refreshActionButton(h, att)
    }

    private fun refreshActionButton(h: FileInViewHolder, att: FileAttachment) {
        val localFile = att.pathForSave?.let { File(it) }
        // A null pathForSave and a path with no file on disk both give false, so the button falls
        // through to the status checks.
        val exists = localFile?.exists() == true
        Logger.d(tag, "refreshActionButton fileExists=$exists, attachStatus=${message.attachStatus}, path=${att.pathForSave}")
        // The local file is checked before attachStatus, so a file already on disk shows the open
        // action even while the status still reads transferring.
        if (exists) {
            h.actionView.text = getStr(StringIds.file_open)
            h.actionView.visibility = View.VISIBLE
            h.actionView.isEnabled = true
            h.actionView.setClickListener {
                // localFile cannot be null here, because exists is true only when localFile was
                // non-null and present on disk.
                FileSizeFormatter.openFile(it.context, localFile!!, att)
            }
            return
        }
        if (message.attachStatus == AttachStatusEnum.transferring) {
            h.actionView.text = getStr(StringIds.file_downloading)
            h.actionView.visibility = View.VISIBLE
            h.actionView.isEnabled = false
        } else {
            h.actionView.text = getStr(StringIds.file_download)
            h.actionView.visibility = View.VISIBLE
            h.actionView.isEnabled = true
            // The click listener is set only in the enabled branch. The disabled transferring
            // branch leaves whatever listener the view already had.
            h.actionView.setClickListener {
                Logger.i(tag, "start download file: ${att.displayName}")
                // The click relabels and disables the button at once. Nothing in this class
                // re-enables it until a later bind recomputes the state from disk and
                // attachStatus.
                NIMClient.getService(MsgService::class.java).downloadAttachment(message, false)
                h.actionView.text = getStr(StringIds.file_downloading)
                h.actionView.isEnabled = false
            }
        }
    }

    override fun getViewType(): Int {
        return ChatMsgItem.ViewType.FILE_IN.viewType
    }

    class FileInViewHolder(view: View) : ChatMsgNormalItem.ViewHolder(view) {
        val nameView: TextView
        val sizeView: TextView
        val actionView: TextView

        init {
            // layoutResource must be set before inflate. The name, size and action views live in
            // the inflated layout, so they are looked up only after it.
            val viewStub = view.findViewById<ViewStub>(ViewIds.file_stub)!!
            viewStub.layoutResource = LayoutIds.chat_msg_file_in_content
            extraView = viewStub.inflate()

            nameView = view.findViewById(ViewIds.file_name)!!
            sizeView = view.findViewById(ViewIds.file_size)!!
            actionView = view.findViewById(ViewIds.file_action)!!
        }
    }

}
