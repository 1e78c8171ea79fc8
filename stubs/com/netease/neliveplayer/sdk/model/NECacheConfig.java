// Stand-in for the maker's live player SDK: whether and where a source is cached.
package com.netease.neliveplayer.sdk.model;

public class NECacheConfig {
    public final boolean isCache;
    public final String cachePath;

    public NECacheConfig(boolean isCache, String cachePath) {
        this.isCache = isCache;
        this.cachePath = cachePath;
    }
}
