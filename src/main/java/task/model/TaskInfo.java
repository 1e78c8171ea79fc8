package task.model;

import com.google.gson.annotations.SerializedName;

public final class TaskInfo {
    @SerializedName("btn_text")
    private String btnText;
    @SerializedName("growth_value")
    private int growthValue;
    @SerializedName("path")
    private String path;
    @SerializedName("finished")
    private boolean finished;
    @SerializedName("task_key")
    private String taskKey;
    @SerializedName("task_name")
    private String taskName;
    @SerializedName("task_type")
    private String taskType;

    public final String getBtnText() {
        return this.btnText;
    }

    public final int getGrowthValue() {
        return this.growthValue;
    }

    public final String getPath() {
        return this.path;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * finished is the only mutable field, so a task can be marked done locally.
     */
    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final String getTaskKey() {
        return this.taskKey;
    }

    public final String getTaskName() {
        return this.taskName;
    }

    public final String getTaskType() {
        return this.taskType;
    }
}
