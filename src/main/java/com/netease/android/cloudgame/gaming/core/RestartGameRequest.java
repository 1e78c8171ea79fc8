/*
 * POST request to a restart URL with a generic response, constructed inside this package.
 */
package com.netease.android.cloudgame.gaming.core;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class RestartGameRequest extends SimpleHttp.PostRequest<SimpleHttp.Response> {

    RestartGameRequest(String url) {
        super(url);
    }
}
