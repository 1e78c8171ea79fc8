package task.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A growth task: its key, and the link that its action opens. */
public final class TaskInfo implements Serializable {
    @SerializedName("task_key")
    public String taskKey;
    @SerializedName("path")
    public String path;
}
