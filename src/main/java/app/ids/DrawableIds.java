/*
 * Exposes drawable resource ids as public static int fields, each read from R.drawable. Most
 * fields are camelCase forms of snake_case resource names, so arrowIcon holds
 * R.drawable.arrow_icon, while a few fields keep the resource name unchanged.
 */
package app.ids;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DrawableIds {
    /**
     * Renaming a drawable file changes the R.drawable field generated for it, so the matching line
     * here must change with it or this class no longer compiles.
     */
    public static final int actionBarScrolledBackground = R.drawable.action_bar_scrolled_background;
    public static final int arrowIcon = R.drawable.arrow_icon;
    public static final int borderGreen = R.drawable.border_green;
    public static final int buttonDisabledBg = R.drawable.button_disabled_bg;
    public static final int buttonEnabledBg = R.drawable.button_enabled_bg;
    public static final int collapseIcon = R.drawable.collapse_icon;
    public static final int defaultBackground = R.drawable.default_background;
    public static final int defaultTopicIcon = R.drawable.default_topic_icon;
    public static final int downloadProgress = R.drawable.download_progress;
    public static final int emptyStateImage = R.drawable.empty_state_image;
    public static final int expandIcon = R.drawable.expand_icon;
    public static final int freeAccountBadge = R.drawable.free_account_badge;
    /**
     * The four game tag drawables are separate resources, one per tag suffix, so adding a tag
     * needs both a new drawable and a new field here.
     */
    public static final int gameTagCloudPc = R.drawable.game_tag_cloud_pc;
    public static final int gameTagMobile = R.drawable.game_tag_mobile;
    public static final int gameTagPc = R.drawable.game_tag_pc;
    public static final int gameTagQqGame = R.drawable.game_tag_qq_game;
    /**
     * game_cover_placeholder, notify_dialog_bg and the two share_pc fields keep the snake_case
     * resource name as the field name, unlike their neighbours.
     */
    public static final int game_cover_placeholder = R.drawable.game_cover_placeholder;
    public static final int highQualityBadge = R.drawable.high_quality_badge;
    public static final int hotBadge = R.drawable.hot_badge;
    public static final int jumpTipArrow = R.drawable.jump_tip_arrow;
    /**
     * The large and small jump tip backgrounds are two separate drawables. This class holds both
     * ids and does not choose between them.
     */
    public static final int jumpTipLargeBackground = R.drawable.jump_tip_large_background;
    public static final int jumpTipSmallBackground = R.drawable.jump_tip_small_background;
    public static final int levelOneIcon = R.drawable.level_one_icon;
    public static final int levelOtherIcon = R.drawable.level_other_icon;
    public static final int linkIcon = R.drawable.link_icon;
    public static final int listStateImage = R.drawable.list_state_image;
    /**
     * mobileDefaultCover and pcDefaultCover are distinct drawables from game_cover_placeholder, so
     * each cover fallback can be changed on its own.
     */
    public static final int mobileDefaultCover = R.drawable.mobile_default_cover;
    public static final int notify_dialog_bg = R.drawable.notify_dialog_bg;
    public static final int pcDefaultCover = R.drawable.pc_default_cover;
    public static final int pcHighTag = R.drawable.pc_high_tag;
    public static final int restrictedBadge = R.drawable.restricted_badge;
    /**
     * roomTitleMode8 and roomTitleMode9 carry the digit from their resource names,
     * room_title_mode8 and room_title_mode9, unchanged.
     */
    public static final int roomTitleMode8 = R.drawable.room_title_mode8;
    public static final int roomTitleMode9 = R.drawable.room_title_mode9;
    public static final int share_pc_link_icon = R.drawable.share_pc_link_icon;
    public static final int share_pc_tag_background = R.drawable.share_pc_tag_background;
    public static final int tagBackground = R.drawable.tag_background;
    public static final int welfareActivityIcon = R.drawable.welfare_activity_icon;
    public static final int welfareFreeTimeIcon = R.drawable.welfare_free_time_icon;
    public static final int welfareGiftIcon = R.drawable.welfare_gift_icon;
    public static final int windowBackground = R.drawable.window_background;
}
