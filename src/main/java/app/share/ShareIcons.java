/*
 * Lists drawable ids for the share panel's channel icons and the default thumbnail, one R.drawable
 * field per constant, with each field name identical to its resource name.
 */
package app.share;

import com.netease.android.cloudpc.R;

/** Drawable ids of the share channels, as constants that point at the generated R fields. */
public final class ShareIcons {
    public static final int icon_share_copy = R.drawable.icon_share_copy;
    public static final int icon_share_group = R.drawable.icon_share_group;
    public static final int icon_share_poster = R.drawable.icon_share_poster;
    public static final int icon_share_qq_session = R.drawable.icon_share_qq_session;
    public static final int icon_share_qq_zone = R.drawable.icon_share_qq_zone;
    public static final int icon_share_save_image = R.drawable.icon_share_save_image;
    public static final int icon_share_wx_session = R.drawable.icon_share_wx_session;
    public static final int icon_share_wx_timeline = R.drawable.icon_share_wx_timeline;
    /**
     * share_default_thumb is the only entry without the icon_share_ prefix, so it stands apart
     * from the channel icons above.
     */
    public static final int share_default_thumb = R.drawable.share_default_thumb;
}
