package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The user's settings changed on the server; the room refreshes its state. */
public class ResponseUserConfigUpdate extends Response {

    /** The changed settings by key, each value as the JSON value it came as. */
    public final Map<String, Object> changedConfig = new HashMap<>();

    @Override
    public ResponseUserConfigUpdate fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        JSONObject changed = data == null ? null : data.optJSONObject("changed_config");
        if (changed == null) return this;
        for (Iterator<String> keys = changed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            changedConfig.put(key, changed.opt(key));
        }
        return this;
    }
}
