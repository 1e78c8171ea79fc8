// Stand-in for the maker's anti-cheat SDK (WatchMan): the init result listener.
package com.netease.mobsec;

public interface InitCallback {
    void onResult(int code, String msg);
}
