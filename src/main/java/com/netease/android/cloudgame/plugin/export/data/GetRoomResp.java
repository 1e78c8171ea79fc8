/*
 * Gson builds one of these from the room info reply, and Serializable lets the whole room state
 * travel as a single object. Its fields cover the room, its host, the streamed game and the ticket
 * to reach it, the chat room and live channel, the microphone seats, game-control protection, the
 * vote and the red packet. The room's kind comes from roomType and controlRoomStreamType read
 * together. The is methods split type 0 into a first and a second control-room version.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A live room as the room info call returns it: host, game, chat room and live channel, who
 * speaks and who controls the game. roomType 0 is a game-control room, 1 an audio room.
 */
public class GetRoomResp implements Serializable {

    @SerializedName("room_id")
    public String roomId;
    @SerializedName("name")
    public String name;
    @SerializedName("room_type")
    public int roomType;
    /** 2 marks the second version of control rooms. */
    @SerializedName("control_room_stream_type")
    public int controlRoomStreamType = 1;
    @SerializedName("password")
    public String password;
    @SerializedName("notification")
    public String notification;
    @SerializedName("greet_text")
    public String greetText;
    @SerializedName("greeting_top_setting")
    public boolean greetingTopSetting;
    @SerializedName("member_count")
    public int memberCount;

    @SerializedName("host_user_id")
    public String hostUserId;
    @SerializedName("host_user_name")
    public String hostUserName;
    @SerializedName("host_avatar_image_url")
    public String hostAvatarUrl;
    @SerializedName("host_user_rel")
    public Integer hostUserRel;
    /**
     * Boxed, so it stays null when the reply has no host uid.
     */
    @SerializedName("host_uid")
    public Long hostUid;

    @SerializedName("game_code")
    public String gameCode;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("game_type")
    public String gameType;
    @SerializedName("game_icon_url")
    public String gameIconUrl;
    @SerializedName("game_playing_id")
    public String gamePlayingId;
    @SerializedName("playing_user_id")
    public String playingUserId;
    @SerializedName("gateway_url")
    public String gatewayUrl;
    @SerializedName("live_ticket")
    public String liveTicket;
    /**
     * Width and height are boxed and stay null when the reply leaves them out.
     */
    @SerializedName("width")
    public Integer width;
    @SerializedName("height")
    public Integer height;

    @SerializedName("chatroom_id")
    public Long chatRoomId;
    /**
     * Gson keeps field initialisers when a key is missing, so the chat room counts as open unless
     * the reply says otherwise.
     */
    @SerializedName("chat_room_open")
    public boolean chatRoomOpen = true;
    @SerializedName("channel_name")
    public String channelName;
    @SerializedName("cid")
    public String cid;
    @SerializedName("live_cid")
    public String liveCid;
    @SerializedName("room_uid")
    public String pushUid;
    @SerializedName("rtmp_pull_url")
    public String rtmpPullUrl;
    @SerializedName("rts_pull_url")
    public String rtsPullUrl;
    @SerializedName("live_streaming")
    public boolean liveStreaming;
    @SerializedName("stop_live_type")
    public int stopLiveType;
    @SerializedName("game_width")
    public Integer gameWidth;
    @SerializedName("game_height")
    public Integer gameHeight;
    @SerializedName("has_added_live_task")
    public boolean hasAddedLiveTask;

    /**
     * Boxed so that a missing value can be told apart from false; read it through
     * getMicroPhoneOpen.
     */
    @SerializedName("micro_phone_open")
    public Boolean microPhoneOpen;
    @SerializedName("speakers")
    public ArrayList<Speaker> speakers;
    /**
     * Holds seat indexes, not user ids.
     */
    @SerializedName("locked_microphones")
    public ArrayList<Integer> lockedMicrophones;
    @SerializedName("invited_microphone_users")
    public ArrayList<String> invitedMicrophoneUsers;
    @SerializedName("open_micro_num")
    public int openMicroNum;
    @SerializedName("muted_users")
    public ArrayList<Speaker> mutedUsers;

    /**
     * As with chatRoomOpen, the initialiser remains when control_num is absent, so the count is 1
     * by default.
     */
    @SerializedName("control_num")
    public int controlNum = 1;
    @SerializedName("allow_controller")
    public boolean allowController;
    @SerializedName("host_protection")
    public boolean hostProtection;
    @SerializedName("account_protection")
    public boolean accountProtection;
    @SerializedName("control_protect_user_id")
    public String controlProtectUserId;
    /** The user flagged as a dangerous controller of the room, if any. */
    @SerializedName("dangerous_controller")
    public String dangerousController;
    @SerializedName("control_protect_status")
    public String controlProtectStatus;
    @SerializedName("control_recycle_seconds")
    public int controlRecycleSeconds;
    @SerializedName("control_recycle_tip")
    public String controlRecycleTip;
    @SerializedName("last_dangerous_user")
    public String lastDangerousUser;

    @SerializedName("vote")
    public Vote vote;
    @SerializedName("red_packet")
    public LiveRoomRedPacketInfo redPacket;
    @SerializedName("show_red_packet")
    public boolean showRedPacket;

    public String getRoomId() {
        return roomId;
    }

    public int getRoomType() {
        return roomType;
    }

    /** An unknown microphone switch counts as open. */
    public boolean getMicroPhoneOpen() {
        // Example: null gives true, TRUE gives true, and only an explicit FALSE gives false.
        return microPhoneOpen == null || microPhoneOpen;
    }

    public boolean isAudioRoom() {
        return roomType == 1;
    }

    /**
     * Every stream type except 2 counts as version 1, including the default 1 kept for a missing
     * key. For example, roomType 0 with stream type 3 is version 1.
     */
    public boolean isControlRoomV1() {
        return roomType == 0 && controlRoomStreamType != 2;
    }

    /**
     * Needs both roomType 0 and stream type 2; an audio room with stream type 2 still answers
     * false.
     */
    public boolean isControlRoomV2() {
        return roomType == 0 && controlRoomStreamType == 2;
    }

    /**
     * A roomType of 0 with stream type 1 answers false. A roomType outside 0 and 1 answers false
     * here and in both control-room checks.
     */
    public boolean isAudioRoomOrControlRoomV2() {
        return isAudioRoom() || isControlRoomV2();
    }
}
