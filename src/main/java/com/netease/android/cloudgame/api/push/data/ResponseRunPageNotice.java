/*
 * Reads a notice push for the running game's page into private fields exposed through getters. The
 * duration is converted from seconds to milliseconds once, at parse time, so getDurationMs needs
 * no further scaling.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A notice shown on the running game's page for duration seconds, with its icon, background and link. */
public class ResponseRunPageNotice extends Response {

    private String type;
    private String id;
    private String text;
    private long durationMs;
    private String icon;
    private String background;
    private String link;

    @Override
    public ResponseRunPageNotice fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // Without data every string getter returns null and getDurationMs returns 0.
        if (data == null) return this;
        type = data.optString("type");
        id = data.optString("id");
        text = data.optString("text");
        // A duration of 5 becomes 5000 ms; a missing or non-numeric duration gives 0.
        durationMs = data.optLong("duration") * 1000L;
        icon = data.optString("icon");
        background = data.optString("background");
        link = data.optString("link");
        return this;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackground() {
        return background;
    }

    public String getLink() {
        return link;
    }
}
