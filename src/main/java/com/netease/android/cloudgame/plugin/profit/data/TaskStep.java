package com.netease.android.cloudgame.plugin.profit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One step of a star task, shown under its progress bar. */
public final class TaskStep implements Serializable {
    @SerializedName("step_text")
    private String stepText;

    public String getStepText() {
        return stepText;
    }
}
