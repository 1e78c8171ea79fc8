package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A toast at the top of a running game for duration seconds; a "task_finish" one carries the task ball's res_id. */
public class ResponseTopToast extends Response {

    private String msg;
    private long durationMs;
    private String type;
    private String ballResId;

    @Override
    public ResponseTopToast fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        msg = data.optString("msg");
        durationMs = data.optLong("duration") * 1000L;
        type = data.optString("type");
        ballResId = data.optString("res_id");
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public boolean isTaskFinishToast() {
        return "task_finish".equals(type);
    }

    public String getBallResId() {
        return ballResId;
    }
}
