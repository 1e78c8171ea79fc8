package com.netease.android.cloudgame.network;

/**
 * Like {@link PendingRequestFactory}, and a successful result also answers identical calls until
 * its expire time (ms) has passed.
 */
class CacheRequestFactory extends PendingRequestFactory {
    @Override
    boolean keep(RequestUtils.CachedResponse response) {
        return response.result != null && response.isValid();
    }
}
