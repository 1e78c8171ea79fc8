/*
 * Binds an outgoing file chat message to its row, with the same name, size and invalid-attachment
 * handling as the incoming item but a different button order. refreshActionButton checks
 * attachStatus first: while transferring, the button shows a sending label and is disabled, even
 * if the file exists locally. Only after that does a local file at pathForSave give an open
 * action; otherwise the button starts a download of the attachment. FileOutViewHolder inflates the
 * outgoing content layout into the stub when the holder is built.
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
 * Outgoing file message. Shows the file name + size and an action button that is disabled while
 * the attachment is transferring, opens the local file if it exists, and otherwise re-downloads it.
 */
class ChatMsgFileItemOut(message: IMMessage) : ChatMsgNormalItem(message) {
    private val tag = "ChatMsgFileItemOut"

    override fun onBindView(holder: ChatMsgItem.ChatMsgViewHolder, list: List<Any>) {
        super.onBindView(holder, list)
        // The cast holds only if the adapter created a FileOutViewHolder for the FILE_OUT type
        // returned by getViewType.
        val h = holder as FileOutViewHolder
        val att = message.attachment as? FileAttachment
        // A non-file attachment shows the invalid label, clears the size and hides the button.
        if (att == null) {
            h.nameView.text = getStr(StringIds.file_invalid)
            h.sizeView.text = ""
            h.actionView.visibility = View.GONE
            return
        }
        h.nameView.text = att.displayName ?: att.fileName
        h.sizeView.text = FileSizeFormatter.format(att.size)
        refreshActionButton(h, att)
    }

    private fun refreshActionButton(h: FileOutViewHolder, att: FileAttachment) {
        val localFile = att.pathForSave?.let { File(it) }
        val exists = localFile?.exists() == true
        Logger.d(tag, "refreshActionButton fileExists=$exists, attachStatus=${message.attachStatus}, path=${att.pathForSave}")
        // Transferring is read here as sending, and it is checked before the local file. For
        // example, a file on disk whose upload is still running shows a disabled sending label,
        // not open.
        if (message.attachStatus == AttachStatusEnum.transferring) {
            h.actionView.text = getStr(StringIds.file_sending)
            h.actionView.visibility = View.VISIBLE
            h.actionView.isEnabled = false
            return
        }
        if (exists) {
            h.actionView.text = getStr(StringIds.file_open)
            h.actionView.visibility = View.VISIBLE
            h.actionView.isEnabled = true
            h.actionView.setClickListener {
                // localFile is non-null here, since exists was true only when it was.
                FileSizeFormatter.openFile(it.context, localFile!!, att)
            }
        } else {
            h.actionView.text = getStr(StringIds.file_download)
            h.actionView.visibility = View.VISIBLE
            h.actionView.isEnabled = true
            // This branch is reached when the sent file is no longer at pathForSave, or when
            // pathForSave is null.
            h.actionView.setClickListener {
                Logger.i(tag, "re-download sent file: ${att.displayName}")
                // After asking MsgService to download, the button is disabled and relabelled as
                // downloading. Only the next refreshActionButton call changes it again.
                NIMClient.getService(MsgService::class.java).downloadAttachment(message, false)
                h.actionView.text = getStr(StringIds.file_downloading)
                h.actionView.isEnabled = false
            }
        }
    }

    override fun getViewType(): Int {
        return ChatMsgItem.ViewType.FILE_OUT.viewType
    }

    class FileOutViewHolder(view: View) : ChatMsgNormalItem.ViewHolder(view) {
        val nameView: TextView
        val sizeView: TextView
        val actionView: TextView

        init {
            val viewStub = view.findViewById<ViewStub>(ViewIds.file_stub)!!
            // The outgoing layout is inflated into the stub before the three views are looked up,
            // because those ids exist only in that layout.
            viewStub.layoutResource = LayoutIds.chat_msg_file_out_content
            extraView = viewStub.inflate()

            nameView = view.findViewById(ViewIds.file_name)!!
            sizeView = view.findViewById(ViewIds.file_size)!!
            actionView = view.findViewById(ViewIds.file_action)!!
        }
    }

}
