/*
 * Gson-mapped description of a sign-in task, with display strings that stay null when their keys
 * are absent. Two flags whose Java names differ from their JSON keys are combined by
 * canAcquireReward.
 */
package com.netease.android.cloudgame.plugin.sign.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SignLiveTask implements Serializable {
    @SerializedName("btn_text")
    private String buttonText;
    /**
     * Read from has_reward; canAcquireReward treats true as blocking a claim.
     */
    @SerializedName("has_reward")
    private boolean hasAcquirePresent;
    @SerializedName("award_msg")
    private String presentContent;
    @SerializedName("task_msg")
    private String taskContent;
    /**
     * Read from can_issue_reward, not from a key named after the field.
     */
    @SerializedName("can_issue_reward")
    private boolean taskDone;
    @SerializedName("task_name")
    private String taskName;

    /**
     * True only when the task is done and no reward is recorded yet. For example, can_issue_reward
     * true with has_reward false gives true, while has_reward true gives false whatever the other
     * flag is.
     */
    public final boolean canAcquireReward() {
        return this.taskDone && !this.hasAcquirePresent;
    }

    public final String getButtonText() {
        return this.buttonText;
    }

    public final boolean getHasAcquirePresent() {
        return this.hasAcquirePresent;
    }

    public final String getPresentContent() {
        return this.presentContent;
    }

    public final String getTaskContent() {
        return this.taskContent;
    }

    public final boolean getTaskDone() {
        return this.taskDone;
    }

    public final String getTaskName() {
        return this.taskName;
    }

    public final void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public final void setHasAcquirePresent(boolean hasAcquirePresent) {
        this.hasAcquirePresent = hasAcquirePresent;
    }

    public final void setPresentContent(String presentContent) {
        this.presentContent = presentContent;
    }

    public final void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public final void setTaskDone(boolean taskDone) {
        this.taskDone = taskDone;
    }

    public final void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
