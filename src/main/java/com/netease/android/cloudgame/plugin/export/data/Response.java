package com.netease.android.cloudgame.plugin.export.data;

import org.json.JSONObject;

/** A message the push socket delivers; subclasses read their fields in fromJson. */
public class Response {

    public Response fromJson(JSONObject json) {
        return this;
    }
}
