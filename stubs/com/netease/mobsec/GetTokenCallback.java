// Stand-in for the maker's anti-cheat SDK (WatchMan): the token result listener of getTokenAsync.
package com.netease.mobsec;

public interface GetTokenCallback {
    void onResult(int code, String msg, String token);
}
