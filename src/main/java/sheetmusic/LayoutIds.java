/*
 * Gives the sheet music code names for layout resource ids from the app's generated R class, for
 * inflating with any API that takes a layout id. Each field copies one R.layout id. The field name
 * does not always match the resource name: some fields point at a resource with a prefix or a
 * suffix.
 */
package sheetmusic;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    /**
     * Upper-case fields like this one are still plain layout ids. The case only affects the Java
     * name.
     */
    public static final int SHEET_MUSIC_TEST = R.layout.sheet_music_test;
    public static final int TRANSPARENT_DIALOG = R.layout.transparent_dialog;
    public static final int TWO_BUTTON_DIALOG = R.layout.two_button_dialog;
    /**
     * beatView and beat_view below point at two different layouts: the second one's resource name
     * ends in _u. Swapping the two names swaps the layout that gets inflated.
     */
    public static final int beatView = R.layout.sheetmusic_layoutids_beatview;
    public static final int beat_view = R.layout.sheetmusic_layoutids_beatview_u;
    public static final int dialogLayout = R.layout.dialog_layout;
    public static final int edit_text_form = R.layout.edit_text_form;
    public static final int editorDialog = R.layout.editor_dialog;
    public static final int gameInfoItem = R.layout.game_info_item;
    public static final int linearList = R.layout.linear_list;
    public static final int list_no_more_footer = R.layout.list_no_more_footer;
    public static final int pageRecycler = R.layout.page_recycler;
    public static final int playerLayout = R.layout.player_layout;
    public static final int profile = R.layout.profile;
    /**
     * The resource name carries a sheetmusic_ prefix that the field name leaves out.
     */
    public static final int refreshList = R.layout.sheetmusic_refresh_list;
    public static final int roundButtonCard = R.layout.round_button_card;
    public static final int roundCard = R.layout.round_card;
    public static final int score_display = R.layout.score_display;
    public static final int score_panel = R.layout.score_panel;
    public static final int scrollText = R.layout.scroll_text;
    public static final int select_game_layout = R.layout.select_game_layout;
    public static final int shapeableAvatar = R.layout.shapeable_avatar;
    public static final int sheetMusic = R.layout.sheet_music;
    public static final int sheetMusicBallView = R.layout.sheet_music_ball_view;
    /**
     * sheetMusicPanel and sheet_music_panel below point at two different layouts, and the second
     * one ends in _u.
     */
    public static final int sheetMusicPanel = R.layout.sheetmusic_layoutids_sheetmusicpanel;
    public static final int sheet_music_panel = R.layout.sheetmusic_layoutids_sheetmusicpanel_u;
    public static final int sheetmusic_score_result_dialog = R.layout.sheetmusic_score_result_dialog;
    public static final int sheetmusic_share_group_dialog = R.layout.sheetmusic_share_group_dialog;
    public static final int songItem = R.layout.song_item;
    public static final int space = R.layout.space;
    public static final int switcher = R.layout.switcher;
    /**
     * This is also a prefixed resource, sheetmusic_tab_pager.
     */
    public static final int tabPager = R.layout.sheetmusic_tab_pager;
    public static final int track_list_panel = R.layout.track_list_panel;
    public static final int twoImageText = R.layout.two_image_text;
}
