package com.netease.android.cloudgame.plugin.export.interfaces;

/** The user's state in a live room. */
public enum LiveRoomStatus {
    /** Not in a room yet. */
    INIT,
    /** The room's owner. */
    HOST,
    /** On the microphone. */
    SPEAKER,
    /** Listening. */
    AUDIENCE,
    /** Left the room. */
    LEAVE,
    /** Removed from the room. */
    KICKED,
    /** The room was closed. */
    CLOSED,
    /** Not allowed in the room. */
    FORBIDDEN
}
