package com.netease.android.cloudgame.gaming.net;

import android.content.Context;
import android.text.TextUtils;

import g4.c_2;

import app.activityresult.ApplicationHolder;

public class PopupTipsResponse {
    @c_2("tip_id")
    public String tipId;
    @c_2("game_code")
    public String gameCode;
    @c_2("title")
    public String title;
    @c_2("content")
    public String content;
    @c_2("create_time")
    public long createTime;
    @c_2("update_time")
    public long updateTime;

    /**
     * Stores the tip ID under the same name for both file and key. hasNewTip compares against this
     * value.
     */
    public void saveTipId() {
        ApplicationHolder.getContext().getSharedPreferences("gaming_popup", Context.MODE_PRIVATE)
                .edit()
                .putString("gaming_popup", tipId)
                .apply();
    }

    /**
     * False if the ID, title or content is empty. True when no ID has been saved yet or the saved
     * one differs.
     */
    public boolean hasNewTip() {
        if (TextUtils.isEmpty(tipId) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return false;
        }
        String savedId = ApplicationHolder.getContext().getSharedPreferences("gaming_popup", Context.MODE_PRIVATE)
                .getString("gaming_popup", null);
        return !tipId.equals(savedId);
    }
}
