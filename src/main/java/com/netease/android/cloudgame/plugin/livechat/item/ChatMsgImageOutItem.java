/*
 * Renders an outgoing image chat message. Its view holder inflates the outgoing image layout into
 * the row's extra stub, and onBindView sizes and loads the thumbnail using the cached size from
 * loadImageSize. When a partial rebind's first payload matches the message uuid already tagged on
 * the image view, the bind stops before resizing or reloading. The menu puts save first, and
 * choosing it sends the file and thumbnail paths to the image service's preview.
 */
package com.netease.android.cloudgame.plugin.livechat.item;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.netease.android.cloudgame.commonui.view.ListMenu;
import com.netease.android.cloudgame.plugin.export.data.ImageInfo;
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts;
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings;
import com.netease.android.cloudgame.plugin.livechat.model.ChatMessage;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ImageUtils;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logging.Logger;
import app.res2.ServiceLocator;

public final class ChatMsgImageOutItem extends ChatMsgNormalItem {
    public static final class ImageOutViewHolder extends ChatMsgNormalItem.ViewHolder {
        private final ImageView imageView;

        public ImageOutViewHolder(View view) {
            super(view);
            // setLayoutResource has to precede inflate(), and messageImage is only found after the
            // inflated view takes the stub's place.
            Object view2 = view.findViewById(LiveChatIds.messageExtraStub);
            ViewStub viewStub = (ViewStub) view2;
            viewStub.setLayoutResource(LiveChatLayouts.imageMessageOut);
            setExtraView(viewStub.inflate());
            this.imageView = (ImageView) view.findViewById(LiveChatIds.messageImage);
        }

        public final ImageView getImageView() {
            return this.imageView;
        }
    }

    private final String logTag;
    private final ImageAttachment imageAttachment;

    /**
     * Zero until a usable size is found; once both are positive, later binds keep them and skip
     * every lookup.
     */
    private int imageWidth;
    private int imageHeight;

    public ChatMsgImageOutItem(IMMessage iMMessage) {
        super(iMMessage);
        this.logTag = "ChatMsgImageItemOut";
        // A null attachment is allowed and makes onBindView stop after the base binding; any other
        // non-image attachment fails this cast.
        this.imageAttachment = (ImageAttachment) iMMessage.getAttachment();
    }

    /**
     * Measures the thumbnail only while the cached size is unusable, then falls back to the
     * attachment's width and height. That fallback is swapped for rotations such as 90 or 270, so
     * 800x600 with rotation 90 becomes 600 wide and 800 tall.
     */
    private final void loadImageSize(ImageAttachment imageAttachment) {
        Size imageSize;
        Logger.debug(this.logTag, "thumb, width " + this.imageWidth + ", height " + this.imageHeight);
        if (this.imageWidth <= 0 || this.imageHeight <= 0) {
            imageSize = ImageUtils.INSTANCE.getImageSize(imageAttachment.getThumbPath());
            this.imageWidth = imageSize.getWidth();
            this.imageHeight = imageSize.getHeight();
        }
        if (this.imageWidth <= 0 || this.imageHeight <= 0) {
            this.imageWidth = imageAttachment.getWidth();
            this.imageHeight = imageAttachment.getHeight();
            Map<String, Object> remoteExtension = getMessage().getRemoteExtension();
            // The alias key wins; the enum name is tried only if it is absent or not an Integer,
            // and 0 is the final default.
            Object aliasValue = remoteExtension == null ? null : remoteExtension.get(ChatMessage.Ext.IMG_ROTATION.getAlias());
            Integer rotation = aliasValue instanceof Integer ? (Integer) aliasValue : null;
            if (rotation == null) {
                Map<String, Object> remoteExtension2 = getMessage().getRemoteExtension();
                Object nameValue = remoteExtension2 == null
                        ? null
                        : remoteExtension2.get(ChatMessage.Ext.IMG_ROTATION.name());
                Integer nameRotation = nameValue instanceof Integer ? (Integer) nameValue : null;
                rotation = nameRotation == null ? 0 : nameRotation;
            }
            int degrees = rotation.intValue();
            if (degrees % 180 != 0) {
                int height = this.imageHeight;
                this.imageHeight = this.imageWidth;
                this.imageWidth = height;
            }
            Logger.debug(this.logTag, "original, width " + this.imageWidth + ", height " + this.imageHeight);
        }
    }

    @Override
    public void onMenuItemClick(Context context, ListMenu.MenuItem menuItem) {
        super.onMenuItemClick(context, menuItem);
        // The id comes from MenuId ordinals, matching the save item built in getMenuItems; null
        // paths are passed through when there is no attachment.
        if (menuItem.getId() == MenuId.MENU_ID_SAVE.ordinal()) {
            ImageInfo imageInfo = new ImageInfo();
            FileAttachment fileAttachment = this.imageAttachment;
            String path = fileAttachment == null ? null : fileAttachment.getPath();
            imageInfo.setPath(path);
            FileAttachment fileAttachment2 = this.imageAttachment;
            String thumbPath = fileAttachment2 == null ? null : fileAttachment2.getThumbPath();
            imageInfo.setThumbPath(thumbPath);
            ServiceLocator.get("image", IViewImageService.class).previewImage(context, imageInfo);
            Logger.info(this.logTag, "try to save " + imageInfo);
        }
    }

    @Override
    public int getViewType() {
        return ViewType.IMAGE_OUT.getViewType();
    }

    @Override
    public void onBindView(ChatMsgViewHolder chatMsgViewHolder, List list) {
        super.onBindView(chatMsgViewHolder, list);
        ImageOutViewHolder imageOutViewHolder = (ImageOutViewHolder) chatMsgViewHolder;
        if (this.imageAttachment == null) {
            return;
        }
        // Only the first payload counts, and only as a String; a null or empty list yields null
        // here.
        Object payload = list == null ? null : kotlin.collections.CollectionsKt.firstOrNull(list);
        String payloadUuid = payload instanceof String ? (String) payload : null;
        Object tag = imageOutViewHolder.getImageView().getTag();
        // If ExtFunctionsKt.equalsNonEmpty matches the payload against the uuid an earlier bind
        // stored as the tag, nothing below is redone.
        if (ExtFunctionsKt.equalsNonEmpty(payloadUuid, tag instanceof String ? (String) tag : null)) {
            return;
        }
        // The tag is set before loading so a later partial update for this message is recognised
        // at the check above; a recycled holder gets its new message's uuid here.
        imageOutViewHolder.getImageView().setTag(getMessage().getUuid());
        loadImageSize(this.imageAttachment);
        ChatImageHelper.resizeView(imageOutViewHolder.getImageView(), this.imageWidth, this.imageHeight);
        ChatImageHelper.bindThumb(imageOutViewHolder.getImageView(), this.imageAttachment);
    }

    @Override
    public List<ListMenu.MenuItem> getMenuItems() {
        // Save is inserted at index 0, ahead of every inherited item.
        ArrayList arrayList = new ArrayList(super.getMenuItems());
        arrayList.add(0, new ListMenu.MenuItem(MenuId.MENU_ID_SAVE.ordinal(), ExtFunctionsKt.getResString(LiveChatStrings.save)));
        return arrayList;
    }
}
