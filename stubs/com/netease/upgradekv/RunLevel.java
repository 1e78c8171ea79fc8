// Stand-in for the maker's UpgradeKv library: how far preferences have moved to its own store.
package com.netease.upgradekv;

public enum RunLevel {
    TRANSPARENCY,
    COMPAT,
    STANDALONE
}
