/*
 * Reads a main-page recommendation push into public fields: the base Response parses the message
 * first, then each snake_case key of its "data" object is copied into the matching field.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A game or link recommended on the main page. */
public class ResponseMainPageRecommendInfo extends Response {

    public String gameCode;
    public String title;
    public String icon;
    public String content;
    public String buttonText;
    public String link;
    public String tab;

    @Override
    public ResponseMainPageRecommendInfo fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // Without a data object every field stays null; with one, each missing key gives an empty
        // string rather than null.
        if (data == null) return this;
        gameCode = data.optString("game_code");
        title = data.optString("title");
        icon = data.optString("icon");
        content = data.optString("content");
        buttonText = data.optString("button_text");
        link = data.optString("link");
        tab = data.optString("tab");
        return this;
    }
}
