/*
 * Shows a chat room image message as a thumbnail whose box keeps the image's aspect ratio, with
 * its longer side equal to ChatConstants.getLimit(). onBindView first resolves the size through
 * updateDimen, then sizes the view through updateLayoutParams, and then loads the first non-null
 * of thumbPath, thumbUrl, path and url. The resolved width and height are cached in item fields,
 * so once both are positive, later binds of the same item skip the lookup. The menu offers a
 * single save entry, which passes the attachment's paths to the image service's previewImage.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import logging.Logger
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.view.ListMenu
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatRoomMsgAdapter
import com.netease.android.cloudgame.plugin.livechat.model.ChatMessage
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.getResString
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment

/**
 * Chat room image message, sized to fit a ChatConstants.getLimit() square before loading.
 */
class ImageMsgItem(private val message: ChatRoomMessage) :
    NormalMsgItem(message) {

    private val TAG = "ChatRoomImageItem"

    /**
     * Zero or below means the size is unknown. updateDimen fills both fields and leaves them alone
     * once they are positive.
     */
    private var imageWidth = 0

    private var imageHeight = 0

    class ImageMsgViewHolder(view: View) : NormalMsgItem.NormalMsgViewHolder(view) {
        val thumbView: ImageView =
            view.findViewById(LiveChatIds.imageThumb)!!
        val shadow: View = view.findViewById(LiveChatIds.imageContent)!!
    }

    private fun updateDimen(attachment: ImageAttachment) {
        Logger.d(TAG, "thumb, width $imageWidth, height $imageHeight")
        // The first source is the decoded size of the local thumbnail file.
        if (imageWidth <= 0 || imageHeight <= 0) {
            ImageUtils.getImageSize(attachment.thumbPath).run {
                imageWidth = width
                imageHeight = height
            }
        }
        if (imageWidth <= 0 || imageHeight <= 0) {
            // The fallback is the attachment's declared size. Rotation is read from the remote
            // extension under the alias key, then under the name key, and defaults to 0 if neither
            // holds an Int.
            imageWidth = attachment.width
            imageHeight = attachment.height
            val rotation = (message.remoteExtension?.get(ChatMessage.Ext.IMG_ROTATION.alias) as? Int
                ?: (message.remoteExtension?.get(ChatMessage.Ext.IMG_ROTATION.name) as? Int)
            ?: 0)
            // a rotated image swaps its width and height
            if (rotation % 180 != 0) {
                // For example, rotation 90 on a 400×300 image gives width 300 and height 400,
                // while rotation 0 or 180 keeps the size as it is.
                val tmp = imageWidth
                imageWidth = imageHeight
                imageHeight = tmp
            }

            Logger.d(TAG, "original, rotation $rotation, width $imageWidth, height $imageHeight")
        }
    }

    private fun updateLayoutParams(view: ImageView) {
        var w = ChatConstants.getLimit()
        var h = ChatConstants.getLimit()
        // If the size is still unknown, the box stays a square of the limit on each side.
        if (imageWidth <= 0 || imageHeight <= 0) {
            // do nothing
        } else if (imageWidth > imageHeight) {
            // The 1f forces float division, since integer division would truncate the ratio to 0.
            // With a limit of 600, an 800×400 image gets 600×300 and a 400×800 image gets 300×600.
            // Equal sides fall to the else branch with ratio 1, giving a square.
            h = (1f * imageHeight / imageWidth * ChatConstants.getLimit()).toInt()
        } else {
            w = (1f * imageWidth / imageHeight * ChatConstants.getLimit()).toInt()
        }
        // The cast requires thumbView's parent to be a FrameLayout. Reassigning the params makes
        // the view lay out again.
        val lp = view.layoutParams as FrameLayout.LayoutParams
        lp.width = w
        lp.height = h
        view.layoutParams = lp
    }

    override fun getViewType(): Int {
        return ChatRoomMsgItem.ViewType.IMAGE.viewType
    }

    override fun onBindView(holder: ChatRoomMsgItem.ChatRoomViewHolder, adapter: ChatRoomMsgAdapter) {
        super.onBindView(holder, adapter)
        holder as ImageMsgViewHolder
        // For a non-image attachment, sizing and loading are skipped, but the click handlers below
        // are still wired.
        val attachment = message.attachment as? ImageAttachment
        if (attachment != null) {
            updateDimen(attachment)
            updateLayoutParams(holder.thumbView)
            ImageLoader.glideLoader.displayUrl(
                holder.context, holder.thumbView,
                attachment.thumbPath?:attachment.thumbUrl?:attachment.path?:attachment.url)
        }
        // The adapter receives both clicks and long clicks. The tag carries this item so the
        // adapter can tell which message was touched.
        holder.shadow.apply {
            setOnClickListener(adapter)
            setOnLongClickListener(adapter)
            tag = this@ImageMsgItem
        }
    }

    override fun getMenuItems(): List<ListMenu.MenuItem> {
        return listOf(
            ListMenu.MenuItem(
                ChatMsgItem.MenuId.MENU_ID_SAVE.ordinal,
                getResString(LiveChatStrings.live_chat_save)
            )
        )
    }

    override fun onMenuClick(context: Context, menuItem: ListMenu.MenuItem) {
        super.onMenuClick(context, menuItem)
        when (menuItem.id) {
            ChatMsgItem.MenuId.MENU_ID_SAVE.ordinal -> {
                val imageInfo = ImageInfo()
                // Both paths are null when the attachment is not an ImageAttachment.
                imageInfo.path = (message.attachment as? ImageAttachment)?.path
                imageInfo.thumbPath = (message.attachment as? ImageAttachment)?.thumbPath
                ServiceLocator.get("image", IViewImageService::class.java)
                    .previewImage(context, imageInfo)
                Logger.i(TAG, "try to save $imageInfo")
            }
        }
    }
}
