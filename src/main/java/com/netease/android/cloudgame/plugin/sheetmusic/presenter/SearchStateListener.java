/*
 * Callback that receives the new SearchState when the search state changes.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter;

public interface SearchStateListener {
    void onSearchStateChanged(SearchState state);
}
