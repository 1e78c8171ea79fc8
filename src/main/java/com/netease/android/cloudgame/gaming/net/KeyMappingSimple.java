package com.netease.android.cloudgame.gaming.net;

import com.netease.android.cloudgame.network.SimpleHttp;

import x3.c_2;

/**
 * Response wrapper whose only extra field is the key mappings payload.
 */
public class KeyMappingSimple extends SimpleHttp.Response {
    @c_2("key_mappings")
    public KeyMappingResponse.AllKeyMappingResponse keyMappings;
}
