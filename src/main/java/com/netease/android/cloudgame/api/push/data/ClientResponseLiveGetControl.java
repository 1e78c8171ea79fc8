package com.netease.android.cloudgame.api.push.data;

/** The user confirmed taking game control on the full-screen page; the room page starts the game. */
public class ClientResponseLiveGetControl {

    private final ResponseLiveGetControl control;
    private final boolean host;

    public ClientResponseLiveGetControl(ResponseLiveGetControl control, boolean host) {
        this.control = control;
        this.host = host;
    }

    public ResponseLiveGetControl getControl() {
        return control;
    }

    public boolean isHost() {
        return host;
    }
}
