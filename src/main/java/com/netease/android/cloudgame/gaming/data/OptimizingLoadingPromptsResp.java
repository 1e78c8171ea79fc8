package com.netease.android.cloudgame.gaming.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the loading prompts request: a code of 0 means there is no prompt to show.
 */
public class OptimizingLoadingPromptsResp implements Serializable {
    @SerializedName("code")
    private int code;

    @SerializedName("prompt")
    private String prompt;

    public int getCode() {
        return code;
    }

    public String getPrompt() {
        return prompt;
    }
}
