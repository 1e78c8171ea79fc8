package com.netease.haima.core;

import com.haima.hmcp.beans.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * The start parameters of a Haima cloud game, as /api/v2/hmy-params answers them (at the top level
 * or under "hmy_start_param"). A body that does not parse gives an invalid ticket.
 */
final class Ticket {
    static final class Defaults {
        /** No extra id is passed to the SDK's play call. */
        static final String extraId = "";
    }

    String access_key_id;
    String channel_id;
    String pkg_name;
    String app_channel;
    String c_token;
    String proto_data;
    boolean archived;
    /** Seconds of play the user has. */
    int playing_time;
    final UserInfo userInfo = new UserInfo();

    Ticket(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject param = json.optJSONObject("hmy_start_param");
            if (param != null) {
                json = param;
            }
            access_key_id = json.optString("access_key_id");
            channel_id = json.optString("channel_id");
            pkg_name = json.optString("pkg_name");
            app_channel = json.optString("app_channel");
            c_token = json.optString("c_token");
            proto_data = json.optString("proto_data");
            archived = json.optBoolean("archived");
            playing_time = json.optInt("playing_time");
            userInfo.userId = json.optString("user_id");
            userInfo.userToken = json.optString("user_token");
        } catch (JSONException e) {
            Logger.warn("NCGHaiMa", "ticket not parsed", e);
        }
    }

    boolean isInValidTicket() {
        return isEmpty(access_key_id) || isEmpty(channel_id) || isEmpty(pkg_name) || isEmpty(c_token);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
