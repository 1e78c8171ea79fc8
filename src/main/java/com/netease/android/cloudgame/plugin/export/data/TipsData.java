/*
 * Gson maps a tips reply here; actions stays null, not empty, when the reply has no actions key.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A tips dialog's text and buttons. */
public class TipsData {

    @SerializedName("description")
    public String description;
    @SerializedName("actions")
    public List<TipsAction> actions;
}
