/*
 * Wraps one GetRoomResp reference, fixed at construction and returned exactly as given, including
 * null.
 */
package model;

import com.netease.android.cloudgame.plugin.export.data.GetRoomResp;

public final class GetRoomRespHolder {
    private final GetRoomResp roomResp;

    public GetRoomRespHolder(GetRoomResp roomResp) {
        this.roomResp = roomResp;
    }

    public GetRoomResp getRoomResp() {
        return roomResp;
    }
}
