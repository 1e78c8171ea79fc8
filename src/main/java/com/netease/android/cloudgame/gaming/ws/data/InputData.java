/*
 * Sends an input command as {"op":"input","data":{"cmd":...}}. It is built with no id, so the id
 * key never appears.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.NonNull;

/**
 * 输入信息
 */
public class InputData extends Data {

    private final String cmd;

    public InputData(String cmd) {
        this.cmd = cmd;
    }

    @NonNull
    @Override
    public String toString() {
        return getObject(Data.CMD, cmd).toString();
    }

    @NonNull
    @Override
    public String getOperate() {
        return Data.INPUT;
    }
}
