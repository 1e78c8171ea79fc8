package com.netease.android.cloudgame.plugin.livegame;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LiveDrawableIds {
    public static final int DRAWABLE_GAME_TIME_PC = R.drawable.drawable_game_time_pc;
    public static final int DRAWABLE_GAME_TIME_QUEUE = R.drawable.drawable_game_time_queue;
    public static final int cancelShutUpIcon = R.drawable.cancel_shut_up_icon;
    public static final int controlIcon = R.drawable.control_icon;
    public static final int enterBackgroundDefault = R.drawable.enter_background_default;
    public static final int enterBackgroundLevel2 = R.drawable.enter_background_level2;
    public static final int enterGameButtonBackground = R.drawable.enter_game_button_background;
    public static final int fullScreenBackground = R.drawable.full_screen_background;
    public static final int greetingTopGuest = R.drawable.greeting_top_guest;
    public static final int greetingTopHostOff = R.drawable.greeting_top_host_off;
    public static final int greetingTopHostOn = R.drawable.greeting_top_host_on;
    public static final int inviteMicrophoneIcon = R.drawable.invite_microphone_icon;
    public static final int kickOutIcon = R.drawable.kick_out_icon;
    public static final int livegame_default_avatar = R.drawable.livegame_default_avatar;
    public static final int microphoneInvitedIcon = R.drawable.microphone_invited_icon;
    public static final int queuingButtonBackground = R.drawable.queuing_button_background;
    public static final int redPacketAvailable = R.drawable.red_packet_available;
    public static final int redPacketCountDown = R.drawable.red_packet_count_down;
    public static final int resultDialogBackground = R.drawable.red_packet_result_bg;
    public static final int shutUpIcon = R.drawable.shut_up_icon;
    public static final int takeMicrophoneIcon = R.drawable.take_microphone_icon;
}
