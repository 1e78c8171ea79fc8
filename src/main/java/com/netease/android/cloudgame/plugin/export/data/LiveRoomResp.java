/*
 * Gson maps the reply's joined_live_room object into JoinedLiveRoom. That object keeps the room
 * id, the host and the two numbers that decide the room kind. getControlRoomV1 applies the same
 * test as GetRoomResp.isControlRoomV1: roomType 0 with any stream type except 2.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.io.Serializable;

/** The live room the account is in now, if any. */
public class LiveRoomResp extends SimpleHttp.Response {
    @SerializedName("joined_live_room")
    public JoinedLiveRoom joinedLiveRoom;

    public JoinedLiveRoom getJoinedLiveRoom() {
        return joinedLiveRoom;
    }

    public static class JoinedLiveRoom implements Serializable {
        @SerializedName("room_id")
        public String roomId;
        @SerializedName("host_user_id")
        public String hostUserId;
        @SerializedName("room_type")
        public int roomType;
        /**
         * Stays 1 when the key is missing, so a type 0 room without it reads as version 1.
         */
        @SerializedName("control_room_stream_type")
        public int controlRoomStreamType = 1;

        public String roomId() {
            return roomId;
        }

        public String hostUserId() {
            return hostUserId;
        }

        public boolean getControlRoomV1() {
            return roomType == 0 && controlRoomStreamType != 2;
        }
    }
}
