/*
 * Holds drawable ids for badges, icons and dialog backgrounds, each copied from its R field when
 * the class initializes; the ints are only ids, so a view or Resources call turns them into
 * drawables.
 */
package app.res.idsB;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DrawableRes {
    public static final int authorBadge = R.drawable.author_badge;
    /**
     * This is the dialog_background drawable, the same id that resources.ColorRes exposes under
     * two names.
     */
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int iconLink = R.drawable.icon_link;
    public static final int imageBadge = R.drawable.image_badge;
    public static final int linkIcon = R.drawable.link_icon;
    public static final int pictureIcon = R.drawable.picture_icon;
    public static final int potentialBadge = R.drawable.potential_badge;
    public static final int publishBarTitle = R.string.publishBarTitle;
    public static final int replyBadge = R.drawable.reply_badge;
    public static final int selfBadge = R.drawable.self_badge;
    public static final int topicIcon = R.drawable.topic_icon;
    public static final int topic_cover_placeholder = R.drawable.topic_cover_placeholder;
    public static final int vipBadge = R.drawable.vip_badge;
}
