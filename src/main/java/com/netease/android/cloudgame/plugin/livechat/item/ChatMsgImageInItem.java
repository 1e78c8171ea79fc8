/*
 * Renders an incoming image chat message. The view holder inflates the incoming image layout into
 * the row's extra stub, and onBindView sizes and fills its ImageView from the message's image
 * attachment. loadImageSize works out the display size and keeps it in fields, so later binds
 * reuse it; it tries the local thumbnail first, then the attachment's reported size adjusted for
 * rotation. The long-press menu offers save and report, and choosing save hands the file and
 * thumbnail paths to the image service's preview.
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

public final class ChatMsgImageInItem extends ChatMsgNormalItem {
    public static final class ImageInViewHolder extends ChatMsgNormalItem.ViewHolder {
        private final ImageView imageView;

        public ImageInViewHolder(View view) {
            super(view);
            // The stub must get its layout before inflate(), and the messageImage lookup below
            // only finds the ImageView once the inflated extra view has replaced the stub.
            Object view2 = view.findViewById(LiveChatIds.messageExtraStub);
            ViewStub viewStub = (ViewStub) view2;
            viewStub.setLayoutResource(LiveChatLayouts.imageMessageIn);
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
     * Cached display size, zero until loadImageSize finds a usable value; once both are positive,
     * every later bind reuses them without measuring again.
     */
    private int imageWidth;
    private int imageHeight;

    public ChatMsgImageInItem(IMMessage iMMessage) {
        super(iMMessage);
        this.logTag = "ChatMsgImageItemIn";
        // The cast has no type check, so the attachment must be an ImageAttachment or null; null
        // makes onBindView stop after the base binding.
        this.imageAttachment = (ImageAttachment) iMMessage.getAttachment();
    }

    /**
     * Fills imageWidth and imageHeight from three sources in order: the cached values, then the
     * thumbnail file's measured size, then the attachment's own width and height. Rotation is
     * applied only to the last source; a measured thumbnail is used as it is.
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
            // Rotation is looked up under the alias key first, then under the enum name; a missing
            // or non-Integer value under both gives 0.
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
            // A quarter turn swaps the axes: a 1920x1080 attachment with rotation 90, 270 or -90
            // (remainder -90) becomes 1080 wide and 1920 tall, while 0 or 180 keeps it.
            if (degrees % 180 != 0) {
                int height = this.imageHeight;
                this.imageHeight = this.imageWidth;
                this.imageWidth = height;
            }
            Logger.debug(this.logTag, "original, rotation " + degrees + ", width " + this.imageWidth + ", height " + this.imageHeight);
        }
    }

    @Override
    public void onMenuItemClick(Context context, ListMenu.MenuItem menuItem) {
        super.onMenuItemClick(context, menuItem);
        // Save is matched by its enum ordinal, the id getMenuItems gives that item; the image goes
        // to previewImage with both paths, each null when there is no attachment.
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

    @Override // com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
    public int getViewType() {
        return ViewType.IMAGE_IN.getViewType();
    }

    @Override // com.netease.android.cloudgame.plugin.livechat.item.ChatMsgNormalItem, com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
    public void onBindView(ChatMsgViewHolder chatMsgViewHolder, List list) {
        super.onBindView(chatMsgViewHolder, list);
        ImageInViewHolder imageInViewHolder = (ImageInViewHolder) chatMsgViewHolder;
        // Without an attachment the row keeps only what the base class bound.
        if (this.imageAttachment == null) {
            return;
        }
        loadImageSize(this.imageAttachment);
        // resizeView reads the fields, so loadImageSize has to run first; the thumbnail is bound
        // after the view has its dimensions.
        ChatImageHelper.resizeView(imageInViewHolder.getImageView(), this.imageWidth, this.imageHeight);
        ChatImageHelper.bindThumb(imageInViewHolder.getImageView(), this.imageAttachment);
    }

    @Override // com.netease.android.cloudgame.plugin.livechat.item.ChatMsgNormalItem, com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
    public List<ListMenu.MenuItem> getMenuItems() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new ListMenu.MenuItem(MenuId.MENU_ID_SAVE.ordinal(), ExtFunctionsKt.getResString(LiveChatStrings.save)));
        arrayList.add(new ListMenu.MenuItem(MenuId.MENU_ID_REPORT.ordinal(), ExtFunctionsKt.getResString(LiveChatStrings.report)));
        // Save and report come before the inherited items.
        arrayList.addAll(super.getMenuItems());
        return arrayList;
    }
}
