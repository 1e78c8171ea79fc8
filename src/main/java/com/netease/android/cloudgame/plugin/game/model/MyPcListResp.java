/*
 * Gson-mapped response listing the user's cloud PCs from "cloud_pcs".
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.List;

import kotlin.collections.CollectionsKt;

import instance.PrimaryInstanceInfo;

import com.google.gson.annotations.SerializedName;

/**
 * 我的云电脑
 */
public final class MyPcListResp extends SimpleHttp.Response {
    @SerializedName("cloud_pcs")
    private List<PrimaryInstanceInfo> cloudPcs = CollectionsKt.emptyList();

    public final List<PrimaryInstanceInfo> getCloudPcs() {
        return this.cloudPcs;
    }

    public final void setCloudPcs(List<PrimaryInstanceInfo> cloudPcs) {
        this.cloudPcs = cloudPcs;
    }

}
