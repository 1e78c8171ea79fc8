/*
 * Holds the pendants Gson reads; without a pendants key the list stays empty, not null.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PendantList {

    @SerializedName("pendants")
    public List<Pendant> pendants = new ArrayList<>();
}
