/*
 * Merges identical API calls. request keys each call and does one of three things: it attaches the
 * caller to a CachedResponse still in flight, answers it from a kept valid one, or registers a new
 * one and sends a DirectRequest that reports into it. When the answer arrives, onComplete removes
 * the entry unless keep says otherwise. It then delivers the result to every waiting holder. The
 * responses map is guarded by this object's monitor.
 */
package com.netease.android.cloudgame.network;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Sends one request for identical calls (same method, URL, parameters and response type) while it
 * is in flight; every caller gets its result. Once answered, the next call sends again.
 */
class PendingRequestFactory implements RequestUtils.CacheCallback {
    /**
     * Maps each call key to its CachedResponse from the first send until onComplete removes it.
     */
    protected final HashMap<String, RequestUtils.CachedResponse> responses = new HashMap<>();

    <T> ApiProxyFactory.DirectRequest<T> request(String url, String method, Type responseType,
                                                 HashMap<String, Object> params,
                                                 RequestUtils.CallbackHolder<T> holder, int expire) {
        // The key covers method, response type and parameters, so the same URL with other
        // parameters gets its own entry.
        String key = RequestUtils.buildUrl(url, method, responseType, params);
        RequestUtils.CachedResponse<T> response;
        synchronized (this) {
            response = responses.get(key);
            // A null return tells the caller that its holder will be answered by the request
            // already in flight.
            if (response != null && !response.done) {
                response.callbacks.add(holder);
                return null;
            }
            if (response != null && response.isValid()) {
                deliver(response, holder);
                return null;
            }
            // The entry is registered under the lock before sending, so identical calls made
            // during send join it instead of sending again.
            response = new RequestUtils.CachedResponse<>(key, expire, this, holder);
            responses.put(key, response);
        }
        ApiProxyFactory.DirectRequest<T> request = new ApiProxyFactory.DirectRequest<>(url, method, responseType,
                params, response, response, response, null, null);
        request.send();
        return request;
    }

    @Override
    public void onComplete(RequestUtils.CachedResponse response) {
        java.util.List<RequestUtils.CallbackHolder> holders;
        synchronized (this) {
            // The entry is removed before listeners run, so a listener that repeats the call
            // starts a fresh request.
            if (!keep(response)) {
                responses.remove(response.key);
            }
            // The holders are copied and the list cleared under the lock, then delivered outside
            // it. Each holder is therefore answered once, and other threads are not blocked by
            // listener code.
            holders = new java.util.ArrayList<>(response.callbacks);
            response.callbacks.clear();
        }
        for (RequestUtils.CallbackHolder holder : holders) {
            deliver(response, holder);
        }
    }

    /** Whether an answered response stays to serve later calls. */
    boolean keep(RequestUtils.CachedResponse response) {
        // Returning false means answered responses are never kept, so only calls still in flight
        // are shared.
        return false;
    }

    @SuppressWarnings("unchecked")
    private static void deliver(RequestUtils.CachedResponse response, RequestUtils.CallbackHolder holder) {
        // A holder whose finish listener reports cancelled receives nothing.
        if (holder.finishListener != null && holder.finishListener.isCancelled()) {
            return;
        }
        // A non-null result counts as success; otherwise the error listener gets the response's
        // code and message.
        if (response.result != null) {
            if (holder.successListener != null) holder.successListener.onSuccess(response.result);
        } else if (holder.errorListener != null) {
            holder.errorListener.onError(response.code, response.message);
        }
    }
}
