/*
 * Response to a reservation request. Its only field is the JSON "msg" string, exposed as
 * successTip, which is null when msg is missing.
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class GameReservationResponse implements Serializable {
    @SerializedName(value = "msg")
    private String successTip;

    public final String getSuccessTip() {
        return successTip;
    }

    public final void setSuccessTip(String successTip) {
        this.successTip = successTip;
    }
}
