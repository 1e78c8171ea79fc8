/*
 * Lists string ids for share channel labels, share results and the storage permission prompt, one
 * R.string field per constant; callers turn them into text with getString or setText(int).
 */
package app.share;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ShareStrings {
    public static final int copy_success_toast = R.string.copy_success_toast;
    public static final int posterSaved = R.string.posterSaved;
    public static final int qq_not_supported = R.string.qq_not_supported;
    public static final int save_image_success = R.string.save_image_success;
    public static final int share_app_name = R.string.share_app_name;
    /**
     * The share_channel_ entries share their suffixes with the icon_share_ drawables in ShareIcons
     * (copy, group, poster, qq_session, qq_zone, save_image, wx_session, wx_timeline), so a
     * channel's label and icon can be matched by that suffix.
     */
    public static final int share_channel_copy = R.string.share_channel_copy;
    public static final int share_channel_group = R.string.share_channel_group;
    public static final int share_channel_poster = R.string.share_channel_poster;
    public static final int share_channel_qq_session = R.string.share_channel_qq_session;
    public static final int share_channel_qq_zone = R.string.share_channel_qq_zone;
    public static final int share_channel_save_image = R.string.share_channel_save_image;
    public static final int share_channel_wx_session = R.string.share_channel_wx_session;
    public static final int share_channel_wx_timeline = R.string.share_channel_wx_timeline;
    public static final int share_success = R.string.share_success;
    /**
     * The three storage_permission_ entries are separate ids for the denial text, the message and
     * the title.
     */
    public static final int storage_permission_denied = R.string.storage_permission_denied;
    public static final int storage_permission_message = R.string.storage_permission_message;
    public static final int storage_permission_title = R.string.storage_permission_title;
    public static final int wechat_not_installed = R.string.wechat_not_installed;
}
