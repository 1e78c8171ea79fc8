package com.netease.android.cloudgame.commonui.fragment;

/** Told when a fragment becomes visible to the user or stops being visible. */
public interface FragmentVisibilityListener {
    void onFragmentVisibilityChanged(boolean visible);
}
