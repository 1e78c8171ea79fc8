/*
 * Lists layout resource ids from R.layout under the names the idsB screens use, for passing to a
 * LayoutInflater or a binding's inflate; each int equals its R.layout field as read when the class
 * initializes.
 */
package app.res.idsB;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    public static final int actionBar = R.layout.action_bar;
    public static final int avatarInfo = R.layout.avatar_info;
    /**
     * The field name drops the idsb_ prefix that the R.layout name carries, so a search by layout
     * file name needs that prefix.
     */
    public static final int avatarItem = R.layout.idsb_avatar_item;
    public static final int coordinatorScreen = R.layout.coordinator_screen;
    /**
     * From here several names keep the snake_case of the layout file while others are camelCase;
     * both kinds are plain ints and behave the same.
     */
    public static final int feed_comment_item = R.layout.feed_comment_item;
    public static final int feed_images = R.layout.feed_images;
    public static final int feed_like_item = R.layout.feed_like_item;
    public static final int first_tips = R.layout.first_tips;
    public static final int inputBottomDialogContent = R.layout.input_bottom_dialog_content;
    public static final int layoutInputDialog = R.layout.layout_input_dialog;
    public static final int layoutLinkDialog = R.layout.layout_link_dialog;
    public static final int layoutPublishOption = R.layout.layout_publish_option;
    public static final int layoutTopicSheet = R.layout.layout_topic_sheet;
    /**
     * Same prefix rule: loaderRecycler is idsb_loader_recycler, while loader_recycler_page is the
     * separate entry below.
     */
    public static final int loaderRecycler = R.layout.idsb_loader_recycler;
    public static final int loaderRecyclerPage = R.layout.loader_recycler_page;
    public static final int multiPanel = R.layout.multi_panel;
    public static final int music_sheet = R.layout.music_sheet;
    public static final int no_more_footer = R.layout.no_more_footer;
    public static final int panelFrame = R.layout.panel_frame;
    public static final int publishActionBarButton = R.layout.publish_action_bar_button;
    /**
     * refreshRecycler also carries the idsb_ prefix in R.layout.
     */
    public static final int refreshRecycler = R.layout.idsb_refresh_recycler;
    public static final int relatedTopicItem = R.layout.related_topic_item;
    public static final int searchBar = R.layout.search_bar;
    public static final int topicFooter = R.layout.topic_footer;
    public static final int shareCloudPcDialogContent = R.layout.share_cloud_pc_dialog_content;
    public static final int share_pc = R.layout.share_pc;
    public static final int userHeader = R.layout.user_header;
    public static final int viewPagerScreen = R.layout.view_pager_screen;
}
