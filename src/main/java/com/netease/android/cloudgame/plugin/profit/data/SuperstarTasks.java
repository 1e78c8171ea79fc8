package com.netease.android.cloudgame.plugin.profit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The star tasks of the user; blackFlag marks a user barred from them. */
public final class SuperstarTasks implements Serializable {
    @SerializedName("black_flag")
    public boolean blackFlag;
    @SerializedName("tasks")
    public List<SuperstarTaskInfo> tasks = new ArrayList<>();
}
