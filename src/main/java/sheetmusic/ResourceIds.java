/*
 * Holds int view ids as static constants for the sheet music code; there are no methods, so
 * callers read the fields directly. The fields come in two kinds. Literal numbers are compile-time
 * constants, and javac inlines them into each class that reads them. Fields assigned from R.id
 * take whatever value the generated R class holds.
 */
package sheetmusic;

import com.netease.android.cloudpc.R;

public final class ResourceIds {
    /**
     * The literal block runs down to vClickPauseLand. These numbers are not regenerated with the
     * resources, so each must equal the id the inflated layout actually uses. A stale value makes
     * findViewById return null at run time instead of failing the build.
     */
    public static final int btn_close = 2131362004;

    public static final int go_setting = 2131362349;

    /**
     * Each id_ field is named after its own value. If the number is edited, the name keeps showing
     * the old number unless it is renamed too.
     */
    public static final int id_2131363889 = 2131363889;

    public static final int id_2131364231 = 2131364231;

    public static final int guide_close = 2131362362;

    public static final int id_2131363890 = 2131363890;

    public static final int id_2131364254 = 2131364254;

    public static final int guide_ext_setting = 2131362369;

    public static final int id_2131363908 = 2131363908;

    public static final int id_2131364278 = 2131364278;

    public static final int guide_int_setting = 2131362371;

    public static final int id_2131363914 = 2131363914;

    public static final int id_2131364280 = 2131364280;

    public static final int ivArrowLeft = 2131362425;

    public static final int id_2131363920 = 2131363920;

    public static final int id_2131364288 = 2131364288;

    public static final int ivArrowRight = 2131362426;

    public static final int id_2131363921 = 2131363921;

    public static final int id_2131364327 = 2131364327;

    /**
     * Neighbouring fields in this block are not in value order and can be far apart, so look an id
     * up by its name, not by its position.
     */
    public static final int score_starView = 2131363018;

    public static final int id_2131363967 = 2131363967;

    public static final int id_2131364371 = 2131364371;

    public static final int star_gold_view = 2131363022;

    public static final int id_2131363968 = 2131363968;

    public static final int id_2131364372 = 2131364372;

    public static final int star_gold_view_act = 2131363025;

    public static final int id_2131363971 = 2131363971;

    public static final int id_2131364427 = 2131364427;

    public static final int line_seat = 2131363055;

    public static final int id_2131363972 = 2131363972;

    public static final int id_2131364434 = 2131364434;

    public static final int ll_hand_bar = 2131363075;

    public static final int id_2131363973 = 2131363973;

    public static final int id_2131364445 = 2131364445;

    public static final int songAutoSensitiveSwitchView = 2131363184;

    public static final int id_2131363974 = 2131363974;

    public static final int id_2131364568 = 2131364568;

    public static final int songSheetSpeedSwitchView = 2131363185;

    public static final int id_2131363975 = 2131363975;

    public static final int id_2131364604 = 2131364604;

    public static final int songSheetSpeedSwitchViewLand = 2131363186;

    public static final int id_2131363976 = 2131363976;

    /**
     * From here the literal fields still pair a named id with an id_ field, but no longer in
     * threes.
     */
    public static final int top_left_star_guide = 2131363197;

    public static final int id_2131363977 = 2131363977;

    public static final int top_music_guide = 2131363215;

    public static final int id_2131363978 = 2131363978;

    public static final int top_seat = 2131363224;

    public static final int id_2131363979 = 2131363979;

    public static final int play_board_layout = 2131363225;

    public static final int id_2131363989 = 2131363989;

    public static final int progress_segment = 2131363227;

    public static final int id_2131363991 = 2131363991;

    public static final int star_effect_bottom_left = 2131363228;

    public static final int id_2131363997 = 2131363997;

    public static final int star_effect_top_left = 2131363233;

    public static final int id_2131363999 = 2131363999;

    public static final int star_effect_top_right = 2131363234;

    public static final int id_2131364003 = 2131364003;

    public static final int star_layout_left = 2131363237;

    public static final int id_2131364008 = 2131364008;

    public static final int star_layout_right = 2131363238;

    public static final int id_2131364027 = 2131364027;

    public static final int start_sheet = 2131363239;

    public static final int id_2131364039 = 2131364039;

    public static final int top_guide_layout = 2131363245;

    public static final int id_2131364046 = 2131364046;

    public static final int commonTitleBar = 2131363344;

    /**
     * start_sheet and start_sheet_land hold different numbers, so code that handles both has to
     * test each one separately.
     */
    public static final int start_sheet_land = 2131364048;

    public static final int btn_settings = 2131362006;

    public static final int count_line = 2131363446;

    public static final int stop_sheet = 2131364086;

    public static final int count_down = 2131362020;

    public static final int song_title = 2131363483;

    public static final int stop_sheet_land = 2131364115;

    public static final int count_num = 2131362021;

    public static final int sp_morequick_notedown = 2131363493;

    public static final int text_auto_play = 2131364124;

    public static final int detail = 2131362024;

    public static final int sp_morequick_noteup = 2131363558;

    public static final int top_music_guide_land = 2131364128;

    public static final int detail_btn = 2131362025;

    public static final int sp_morequick_preset = 2131363561;

    public static final int tv_guide_music_restart = 2131364136;

    public static final int detail_close = 2131362027;

    public static final int sp_morequick_restart = 2131363586;

    public static final int tv_guide_music_start = 2131364137;

    public static final int detial_layout = 2131362028;

    public static final int sp_morequick_speedup = 2131363633;

    public static final int tvBtnExit = 2131364138;

    public static final int direction = 2131362029;

    public static final int sp_morequick_start = 2131363657;

    public static final int tvCurTask = 2131364140;

    public static final int emotion_none = 2131362036;

    public static final int sp_morequick_volume = 2131363707;

    public static final int tvCurTaskProgress = 2131364141;

    public static final int emotion_small = 2131362045;

    public static final int star_cloud = 2131363708;

    public static final int tvEntranceText = 2131364143;

    public static final int fl_guide = 2131362066;

    public static final int star_cloud_land = 2131363709;

    public static final int tvExitHint = 2131364144;

    public static final int fl_guide_music = 2131362093;

    public static final int star_freeze_bg_1 = 2131363710;

    public static final int tvExitMusic = 2131364145;

    public static final int finger_left = 2131362094;

    public static final int star_freeze_bg_2 = 2131363711;

    public static final int tvExitTitle = 2131364146;

    public static final int finger_right = 2131362206;

    public static final int star_freeze_bg_3 = 2131363719;

    public static final int tvExitWithMusic = 2131364147;

    public static final int full_mode = 2131362236;

    public static final int start_guide_layout = 2131363739;

    public static final int tvExitWithoutMusic = 2131364148;

    public static final int half_mode = 2131362253;

    public static final int start_guide_layout_land = 2131363742;

    public static final int tvFingerCloseTip = 2131364149;

    public static final int head_emotion = 2131362258;

    public static final int start_play_btn = 2131363777;

    public static final int tvFingerCloseTip_land = 2131364150;

    public static final int head_layout = 2131362259;

    public static final int settings = 2131363782;

    public static final int tvFingerCloseTip_land_space = 2131364151;

    public static final int iv_close = 2131362260;

    public static final int sheet_music_float_fl_bg = 2131363783;

    public static final int tvStartSongItemTitle = 2131364152;

    public static final int iv_left_state = 2131362280;

    public static final int sheet_music_float_iv_sheet_bg = 2131363795;

    public static final int tvStartTitle = 2131364153;

    public static final int iv_mode_setting = 2131362281;

    public static final int sp_autobreath_sensitive = 2131363861;

    public static final int tvStartTitle_land = 2131364154;

    public static final int iv_right_state = 2131362282;

    public static final int sp_more_game_space = 2131363863;

    public static final int tvStart_score = 2131364156;

    public static final int iv_start_play = 2131362295;

    public static final int sp_more_game_space_land = 2131363871;

    public static final int tvStop_score = 2131364157;

    public static final int iv_story_right = 2131362308;

    public static final int sp_more_menu = 2131363881;

    public static final int txtScore = 2131364158;

    public static final int ivstarFreezeConfetti = 2131362342;

    public static final int sp_more_menu_land = 2131363888;

    /**
     * This is the last literal. Because literal fields are inlined, a class compiled against an
     * older value keeps that old value until the class itself is recompiled.
     */
    public static final int vClickPauseLand = 2131364159;
    /**
     * From here each field copies the R.id entry of the same name, so its value follows R whenever
     * resources are regenerated and no number needs editing here.
     */
    public static final int actionButton = R.id.actionButton;
    public static final int auto_play_switch = R.id.auto_play_switch;
    public static final int avatarImage = R.id.avatarImage;
    public static final int backgroundView = R.id.backgroundView;
    public static final int badgeImage = R.id.badgeImage;
    public static final int ballMainIcon = R.id.ballMainIcon;
    public static final int ballSecondaryIcon = R.id.ballSecondaryIcon;
    public static final int blurImage = R.id.blurImage;
    public static final int bottomSpace = R.id.bottomSpace;
    public static final int bottomSpacer = R.id.bottomSpacer;
    public static final int bottomView = R.id.bottomView;
    public static final int bottom_divider = R.id.bottom_divider;
    public static final int bottom_layout = R.id.bottom_layout;
    public static final int button = R.id.button;
    public static final int cancelButton = R.id.cancelButton;
    public static final int cancelText = R.id.cancelText;
    public static final int captionText = R.id.captionText;
    public static final int cardActionButton = R.id.cardActionButton;
    public static final int cardSubtitle = R.id.cardSubtitle;
    public static final int cardThumbnail = R.id.cardThumbnail;
    public static final int cardTitle = R.id.cardTitle;
    public static final int check_box = R.id.check_box;
    public static final int closeButtonId = R.id.closeButtonId;
    public static final int confirmButton = R.id.confirmButton;
    /**
     * confirmButton and confirm_button read two separate R.id entries and can therefore hold
     * different ids; use the one whose name matches the layout.
     */
    public static final int confirm_button = R.id.confirm_button;
    public static final int contentFrame = R.id.contentFrame;
    public static final int contentGroup = R.id.contentGroup;
    public static final int contentLayout = R.id.contentLayout;
    public static final int contentSpace = R.id.contentSpace;
    public static final int controlsLayout = R.id.controlsLayout;
    public static final int controls_barrier = R.id.controls_barrier;
    /**
     * controls_layout and controlsLayout likewise read different R.id entries; neither is an alias
     * of the other.
     */
    public static final int controls_layout = R.id.controls_layout;
    public static final int cornerImage = R.id.cornerImage;
    public static final int countLabel = R.id.countLabel;
    public static final int countText = R.id.countText;
    public static final int count_view = R.id.count_view;
    public static final int counterText = R.id.counterText;
    public static final int coverImage = R.id.coverImage;
    public static final int cursor_view = R.id.cursor_view;
    public static final int descriptionText = R.id.descriptionText;
    public static final int detailText = R.id.detailText;
    public static final int dialog_title = R.id.dialog_title;
    public static final int divider = R.id.divider;
    public static final int dividerView = R.id.dividerView;
    public static final int duration_view = R.id.duration_view;
    public static final int edit_text = R.id.edit_text;
    public static final int extraLayout = R.id.extraLayout;
    public static final int extraText = R.id.extraText;
    /**
     * extra_text is separate from extraText, and listExtraText reads yet another entry of its own.
     */
    public static final int extra_text = R.id.extra_text;
    public static final int firstImage = R.id.firstImage;
    public static final int footerLayout = R.id.footerLayout;
    public static final int footerText = R.id.footerText;
    public static final int group = R.id.group;
    public static final int guidanceTextId = R.id.guidanceTextId;
    public static final int guideline = R.id.guideline;
    public static final int header = R.id.header;
    public static final int headerText = R.id.headerText;
    public static final int hintText = R.id.hintText;
    public static final int iconImage = R.id.iconImage;
    public static final int iconView = R.id.iconView;
    /**
     * icon_view and iconView come from two different R.id entries.
     */
    public static final int icon_view = R.id.icon_view;
    public static final int imageContainer = R.id.imageContainer;
    public static final int imageSwitcher = R.id.imageSwitcher;
    public static final int imageSwitcherNext = R.id.imageSwitcherNext;
    /**
     * image_switcher is its own R.id entry and need not equal imageSwitcher.
     */
    public static final int image_switcher = R.id.image_switcher;
    public static final int includedPanel = R.id.includedPanel;
    public static final int infoText = R.id.infoText;
    public static final int info_view = R.id.info_view;
    public static final int inputEdit = R.id.inputEdit;
    public static final int inputLayout = R.id.inputLayout;
    public static final int inputText = R.id.inputText;
    public static final int item = R.id.item;
    public static final int itemText = R.id.itemText;
    public static final int keyContainer = R.id.keyContainer;
    public static final int keyText = R.id.keyText;
    /**
     * key_container and keyContainer are two distinct entries.
     */
    public static final int key_container = R.id.key_container;
    public static final int label = R.id.label;
    public static final int labelText = R.id.labelText;
    public static final int leftText = R.id.leftText;
    public static final int line = R.id.line;
    public static final int listActionButton = R.id.listActionButton;
    public static final int listBackgroundImage = R.id.listBackgroundImage;
    public static final int listExtraLayout = R.id.listExtraLayout;
    public static final int listExtraText = R.id.listExtraText;
    public static final int listIcon = R.id.listIcon;
    public static final int listLoader = R.id.listLoader;
    public static final int listRecycler = R.id.listRecycler;
    public static final int listRecyclerView = R.id.listRecyclerView;
    public static final int listSubtitle = R.id.listSubtitle;
    public static final int listTitle = R.id.listTitle;
    public static final int listTitleText = R.id.listTitleText;
    public static final int listTrailingText = R.id.listTrailingText;
    public static final int list_container = R.id.list_container;
    public static final int loaderLayout = R.id.loaderLayout;
    public static final int loaderRecycler = R.id.loaderRecycler;
    public static final int measure_label = R.id.measure_label;
    public static final int messageText = R.id.messageText;
    public static final int midSpacer = R.id.midSpacer;
    public static final int mode_icon = R.id.mode_icon;
    public static final int nameLabel = R.id.nameLabel;
    public static final int nameText = R.id.nameText;
    public static final int nicknameText = R.id.nicknameText;
    public static final int note_label = R.id.note_label;
    public static final int okText = R.id.okText;
    public static final int optionCheck = R.id.optionCheck;
    public static final int optionGroup = R.id.optionGroup;
    public static final int overlay = R.id.overlay;
    public static final int overlayContainer = R.id.overlayContainer;
    public static final int pageRecyclerView = R.id.pageRecyclerView;
    public static final int panel = R.id.panel;
    public static final int panelIcon = R.id.panelIcon;
    public static final int pause_icon = R.id.pause_icon;
    public static final int pitch_label = R.id.pitch_label;
    public static final int play_icon = R.id.play_icon;
    public static final int play_icon_barrier = R.id.play_icon_barrier;
    public static final int playerActionButton = R.id.playerActionButton;
    public static final int playerBackgroundImage = R.id.playerBackgroundImage;
    public static final int playerPager = R.id.playerPager;
    public static final int playerTabLayout = R.id.playerTabLayout;
    public static final int playerTitleText = R.id.playerTitleText;
    public static final int primaryText = R.id.primaryText;
    public static final int progress_container = R.id.progress_container;
    public static final int progress_list = R.id.progress_list;
    public static final int rankText = R.id.rankText;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int refreshLoadLayout = R.id.refreshLoadLayout;
    public static final int refreshRecycler = R.id.refreshRecycler;
    public static final int scoreDisplay = R.id.scoreDisplay;
    public static final int scoreText = R.id.scoreText;
    /**
     * score_display, scoreDisplay, score_display_layout and score_view are four separate R.id
     * entries.
     */
    public static final int score_display = R.id.score_display;
    public static final int score_display_layout = R.id.score_display_layout;
    public static final int score_view = R.id.score_view;
    public static final int scrollContent = R.id.scrollContent;
    public static final int scrollLayout = R.id.scrollLayout;
    public static final int scroll_view = R.id.scroll_view;
    public static final int secondImage = R.id.secondImage;
    public static final int secondaryText = R.id.secondaryText;
    public static final int separator = R.id.separator;
    public static final int separatorLine = R.id.separatorLine;
    public static final int sheetMusicList = R.id.sheetMusicList;
    public static final int sheetMusicView = R.id.sheetMusicView;
    public static final int sheet_list = R.id.sheet_list;
    public static final int sideImage = R.id.sideImage;
    public static final int space = R.id.space;
    public static final int spacer = R.id.spacer;
    public static final int spacer_bottom = R.id.spacer_bottom;
    public static final int spacer_end = R.id.spacer_end;
    public static final int statusText = R.id.statusText;
    public static final int status_view = R.id.status_view;
    public static final int subHeaderText = R.id.subHeaderText;
    public static final int subtitleText = R.id.subtitleText;
    public static final int subtitle_view = R.id.subtitle_view;
    public static final int sumText = R.id.sumText;
    public static final int switcherDivider = R.id.switcherDivider;
    public static final int switcherText = R.id.switcherText;
    public static final int tabLayout = R.id.tabLayout;
    public static final int tagLabel = R.id.tagLabel;
    public static final int tempo_view = R.id.tempo_view;
    public static final int tertiaryText = R.id.tertiaryText;
    public static final int textSwitcher = R.id.textSwitcher;
    /**
     * text_switcher and textSwitcher come from two different R.id entries.
     */
    public static final int text_switcher = R.id.text_switcher;
    public static final int thirdImage = R.id.thirdImage;
    public static final int timeText = R.id.timeText;
    public static final int titleText = R.id.titleText;
    public static final int title_view = R.id.title_view;
    public static final int topImage = R.id.topImage;
    public static final int topSpacer = R.id.topSpacer;
    public static final int track_list = R.id.track_list;
    public static final int track_list_container = R.id.track_list_container;
    public static final int viewPager = R.id.viewPager;
}
