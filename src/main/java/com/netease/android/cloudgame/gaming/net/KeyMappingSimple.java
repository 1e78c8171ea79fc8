/*
 * Response body whose "key_mappings" field is mapped by Gson onto keyMappings.
 */
package com.netease.android.cloudgame.gaming.net;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public class KeyMappingSimple extends SimpleHttp.Response {
    @SerializedName("key_mappings")
    public KeyMappingResponse.AllKeyMappingResponse keyMappings;
}
