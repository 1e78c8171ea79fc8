package com.netease.android.cloudgame.gaming.net;

import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * The result handed to a mobile hang-up's caller once the hang-up has started.
 */
public class MobileHangUpResp extends SimpleHttp.Response {
}
