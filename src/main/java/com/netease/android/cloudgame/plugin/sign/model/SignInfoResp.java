/*
 * Gson-mapped sign-in response carrying potential and VIP flags and the list of SignInfo entries
 * read from the sign_awards key.
 */
package com.netease.android.cloudgame.plugin.sign.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

import sign.SignInfo;

public final class SignInfoResp implements Serializable {
    @SerializedName("is_potential")
    private boolean isPotential;
    /**
     * Defaults to an empty list, so a response without sign_awards gives callers a non-null list
     * to iterate; setSignInfoList does not guard against null.
     */
    @SerializedName("sign_awards")
    private List<SignInfo> signInfoList = CollectionsKt.emptyList();
    @SerializedName("is_vip")
    private boolean isVip;

    public final List<SignInfo> getSignInfoList() {
        return this.signInfoList;
    }

    public final boolean isPotential() {
        return this.isPotential;
    }

    public final boolean isVip() {
        return this.isVip;
    }

    public final void setPotential(boolean isPotential) {
        this.isPotential = isPotential;
    }

    public final void setSignInfoList(List<SignInfo> list) {
        this.signInfoList = list;
    }

    public final void setVip(boolean isVip) {
        this.isVip = isVip;
    }
}
