package com.netease.android.cloudgame.plugin.game.model;

import g4.c_2;

import java.io.Serializable;

/**
 * successTip stays null until set, so callers need a fallback text for that case.
 */
public final class GameReservationResponse implements Serializable {
    @c_2(value = "msg")
    private String successTip;

    public final String getSuccessTip() {
        return successTip;
    }

    public final void setSuccessTip(String successTip) {
        this.successTip = successTip;
    }
}
