/*
 * Holds a server reply with three strings, a code, a greeting text and a name, filled by Gson from
 * their @SerializedName keys and exposed through plain getters and setters; any key missing from
 * the JSON leaves its field null.
 */
package com.netease.android.cloudgame.plugin.livegame.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class LastCreateRoomResp extends SimpleHttp.Response {

    @SerializedName("code")
    private String code;
    @SerializedName("greeting_str")
    private String greetingStr;
    @SerializedName("name")
    private String name;

    public String getCode() {
        return this.code;
    }

    public String getGreetingStr() {
        return this.greetingStr;
    }

    public String getName() {
        return this.name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGreetingStr(String greetingStr) {
        this.greetingStr = greetingStr;
    }

    public void setName(String name) {
        this.name = name;
    }
}
