/*
 * Wraps an input command from the server, taken from data.cmd and data.state, and interprets it by
 * prefix or exact text. syncMouseStatus writes the result into the static ViewUtils mouse fields
 * shared with other code.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.gaming.Input.ViewUtils;

import org.json.JSONObject;

/**
 * 服务端input协议
 */

public class ServerInputData extends Data {

    private final String cmd;
    private final String state;

    /**
     * Built locally, state is empty, so neither connect check is true.
     */
    public ServerInputData(String cmd) {
        this.cmd = cmd;
        this.state = "";
    }

    /**
     * Null json gives an empty cmd and state, and missing keys also give empty strings.
     */
    public ServerInputData(JSONObject json) {
        this.cmd = json != null ? json.optString("cmd") : "";
        this.state = json != null ? json.optString("state") : "";
    }

    @NonNull
    @Override
    public String getOperate() {
        return Data.INPUT;
    }

    @NonNull
    @Override
    public String toString() {
        return getObject(Data.CMD, cmd).toString();
    }

    public String getCmd() {
        return cmd;
    }

    public boolean isShowMouseInput() {
        return (!TextUtils.isEmpty(cmd) && cmd.startsWith("100 "));
    }

    public boolean isShowKeyboardInput() {
        return "102 1".equals(cmd);
    }

    /**
     * "101 0" hides the mouse, "101 1" shows it, and "101 2" shows it and clears the stored
     * command. Any "100 " command shows it and stores the command. Other commands leave both
     * fields unchanged.
     */
    public void syncMouseStatus() {
        if ("101 0".equals(cmd)) {
            ViewUtils.mouseVisible = false;
        } else if ("101 1".equals(cmd)) {
            ViewUtils.mouseVisible = true;
        } else if ("101 2".equals(cmd)) {
            ViewUtils.mouseCmd = null;
            ViewUtils.mouseVisible = true;
        } else if (!TextUtils.isEmpty(cmd) && cmd.startsWith("100 ")) {
            ViewUtils.mouseVisible = true;
            ViewUtils.mouseCmd = cmd;
        }
    }
    public boolean isInputConnect() {
        return "connected".equals(this.state);
    }

    public boolean isInputDisconnect() {
        return "closed".equals(this.state);
    }
    public boolean isPayInput() {
        return (!TextUtils.isEmpty(cmd) && cmd.startsWith("106 "));
    }
    /**
     * Drops the first four characters, so "106 abc" gives "abc"; commands of four or fewer
     * characters give null. It works on any command, not only those passing isPayInput.
     */
    public String getPayRequest() {
        if (cmd != null && cmd.length() > 4) {
            return cmd.substring(4);
        } else {
            return null;
        }
    }
}
