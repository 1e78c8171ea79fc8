package com.netease.android.cloudgame.plugin.livegame;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LiveGameLayouts {
    public static final int LIVE_VIDEO = R.layout.live_video;
    public static final int actionItemLayout = R.layout.action_item_layout;
    public static final int activityLiveFullScreen = R.layout.activity_live_full_screen;
    public static final int announceBoard = R.layout.announce_board;
    public static final int chatInputFrame = R.layout.chat_input_frame;
    public static final int control_recycle_action = R.layout.control_recycle_action;
    public static final int control_recycle_tip = R.layout.control_recycle_tip;
    public static final int dangerous_tip = R.layout.dangerous_tip;
    public static final int liveBall = R.layout.live_ball;
    public static final int liveGameBadge = R.layout.live_game_badge;
    public static final int liveGameButton = R.layout.live_game_button;
    public static final int liveGameFooter = R.layout.live_game_footer;
    public static final int liveGameList = R.layout.live_game_list;
    public static final int liveGameRadio = R.layout.live_game_radio;
    public static final int liveGameRecycler = R.layout.live_game_recycler;
    public static final int liveGameSettingItem = R.layout.live_game_setting_item;
    public static final int liveGameSettings = R.layout.live_game_settings;
    public static final int liveRoom = R.layout.live_room;
    public static final int live_game_list_item = R.layout.live_game_list_item;
    public static final int live_game_room = R.layout.live_game_room;
    public static final int livegame_viewer_item = R.layout.livegame_viewer_item;
    public static final int multi_play_live_game_item = R.layout.multi_play_live_game_item;
    public static final int redPacketActivityDialog = R.layout.red_packet_activity_dialog;
    public static final int redPacketResultDialog = R.layout.red_packet_result_dialog;
    public static final int resLayoutVipEnterView = R.layout.res_layout_vip_enter_view;
    public static final int roomInfoDialog = R.layout.room_info_dialog;
    public static final int roundImageFrame = R.layout.round_image_frame;
    public static final int searchInput = R.layout.search_input;
    public static final int singleText = R.layout.livegame_single_text;
}
