// Stand-in for the maker's live player SDK: options for one data source.
package com.netease.neliveplayer.sdk.model;

public class NEDataSourceConfig {
    public NECacheConfig cacheConfig;
}
