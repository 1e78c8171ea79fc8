package com.netease.android.cloudgame.plugin.export.data;

import org.json.JSONObject;

/** A message the push socket delivers; subclasses read their fields in fromJson. */
public class Response {

    /** The message as it came, handed on to the screens a notification opens. */
    public String jsonString;

    public Response fromJson(JSONObject json) {
        if (json != null) jsonString = json.toString();
        return this;
    }
}
