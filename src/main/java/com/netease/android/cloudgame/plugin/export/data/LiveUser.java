package com.netease.android.cloudgame.plugin.export.data;

import java.io.Serializable;

/** A member shown on a room seat: the host at seat 0, speakers at their microphone index. */
public class LiveUser implements Serializable {
    public GetRoomMembersResp.Member member;
    public boolean isOnMicrophone;
    /** Above 0 while the user controls the game with others. */
    public int controlFlag;
    public boolean requestControl;
}
