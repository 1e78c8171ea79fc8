/*
 * Gson model of an in-game popup tip that remembers the last shown tip id in the "gaming_popup"
 * shared preferences. hasNewTip is true only for a complete tip (id, title and content all
 * non-empty) whose id differs from the saved one; saveTipId stores the id so the same tip is not
 * reported again.
 */
package com.netease.android.cloudgame.gaming.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.activityresult.ApplicationHolder;

public class PopupTipsResponse {
    @SerializedName("tip_id")
    public String tipId;
    @SerializedName("game_code")
    public String gameCode;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("update_time")
    public long updateTime;

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences change at once, so a
     * following hasNewTip already sees this id.
     */
    public void saveTipId() {
        ApplicationHolder.getContext().getSharedPreferences("gaming_popup", Context.MODE_PRIVATE)
                .edit()
                .putString("gaming_popup", tipId)
                .apply();
    }

    public boolean hasNewTip() {
        if (TextUtils.isEmpty(tipId) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return false;
        }
        String savedId = ApplicationHolder.getContext().getSharedPreferences("gaming_popup", Context.MODE_PRIVATE)
                .getString("gaming_popup", null);
        return !tipId.equals(savedId);
    }
}
