package com.netease.android.cloudgame.plugin.profit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The exchange rules (questions and answers) shown on the Q&A screen, one text a rule. */
public final class TransferRules implements Serializable {
    @SerializedName("rules")
    public String[] rules;
}
