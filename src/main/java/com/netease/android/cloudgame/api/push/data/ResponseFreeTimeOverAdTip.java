/*
 * Fills the ad-tip fields from the nested "data" object after the base fields are read; without
 * that object every field keeps its default.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The free time is almost over: a tip offering a reward ad for more time. */
public class ResponseFreeTimeOverAdTip extends Response {

    public String tip;
    public String buttonText;
    public String popupTip;
    public String adId;
    public int tipDurationSecond;

    @Override
    public ResponseFreeTimeOverAdTip fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        tip = data.optString("tip");
        buttonText = data.optString("button_text");
        popupTip = data.optString("popup_tip");
        adId = data.optString("ad_id");
        // A missing or non-numeric tip_duration_second gives 0.
        tipDurationSecond = data.optInt("tip_duration_second");
        return this;
    }
}
