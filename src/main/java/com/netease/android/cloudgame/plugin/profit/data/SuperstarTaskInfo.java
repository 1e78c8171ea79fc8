package com.netease.android.cloudgame.plugin.profit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A star-programme task: its texts, its steps with how many are done, and where its button leads. */
public final class SuperstarTaskInfo implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    @SerializedName("button_text")
    private String buttonText;
    @SerializedName("steps")
    private TaskStep[] steps;
    @SerializedName("progress")
    private int progress;
    @SerializedName("progress_text")
    private String progressText;
    @SerializedName("task_type")
    public String taskType;
    @SerializedName("task_link")
    public String taskLink;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public TaskStep[] getSteps() {
        return steps;
    }

    /** How many steps are done. */
    public int getProgress() {
        return progress;
    }

    public String getProgressText() {
        return progressText;
    }
}
