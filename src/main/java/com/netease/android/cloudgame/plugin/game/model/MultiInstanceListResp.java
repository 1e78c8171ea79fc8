/*
 * Gson-mapped response for the multi-instance list: the "instances" entries plus the "limit" and
 * "total" numbers. All three have setters, so the values can also be filled without JSON.
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.List;

import instance.ProxyInstanceInfo;

import com.google.gson.annotations.SerializedName;

/**
 * 多开实例列表
 */
public final class MultiInstanceListResp extends SimpleHttp.Response {
    @SerializedName("instances")
    private List<ProxyInstanceInfo> instances;
    @SerializedName("limit")
    private int limit;
    @SerializedName("total")
    private int total;

    public final List<ProxyInstanceInfo> getInstances() {
        return this.instances;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final int getTotal() {
        return this.total;
    }

    public final void setInstances(List<ProxyInstanceInfo> instances) {
        this.instances = instances;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final void setTotal(int total) {
        this.total = total;
    }
}
