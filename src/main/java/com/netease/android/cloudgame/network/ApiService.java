/*
 * One SimpleHttp call, described by its annotations rather than by code.
 */
package com.netease.android.cloudgame.network;

/**
 * HTTP calls made through {@link SimpleHttp#createApi(Class)}.
 */
public interface ApiService {

    /**
     * The timestamp fills the %s of the template before ApiUrls resolves it against the API
     * server.
     */
    @ApiRequest(url = "/api/v2/loading_prompts?timestamp=%s")
    <T> SimpleHttp.Request<T> getLoadingPrompts(@PathParam long timestamp,
                                                @ResponseType Class<T> type,
                                                @CallbackParam SimpleHttp.ResponseCallback<T> callback,
                                                @CallbackParam SimpleHttp.ErrorCallback errorCallback);
}
