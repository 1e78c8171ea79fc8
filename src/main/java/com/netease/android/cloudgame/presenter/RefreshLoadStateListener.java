/*
 * Tracks which loading state a list screen is in and shows the view registered for that state.
 * Views sit in a SparseArray keyed by enum ordinal, and switchState hides the old state's view and
 * shows the new one. A state with no registered view still becomes current but touches no view.
 * Each show method routes through switchState.
 */
package com.netease.android.cloudgame.presenter;

import android.util.SparseArray;
import android.view.View;

import logging.Logger;

/**
 * 接收加载状态
 */
public abstract class RefreshLoadStateListener {

    public enum State {
        NORMAL,
        FIRST_PAGE,
        PRE_PAGE,
        NEXT_PAGE,
        EMPTY_CONTENT,
        HAS_NO_MORE,
        HAS_ERROR,
        CUSTOM
    }

    private final String tag = "RefreshLoadStateListener";

    /**
     * Holds at most one view per state, and putView replaces any earlier view for that state.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public final void putView(State state, View container) {
        views.put(state.ordinal(), container);
    }

    private State s = State.NORMAL;

    public final State getState() {
        return s;
    }

    public final View getView(State state) {
        return views.get(state.ordinal());
    }

    protected final SparseArray<View> getViews() {
        return views;
    }

    public final boolean hasView(State state) {
        return views.indexOfKey(state.ordinal()) >= 0;
    }

    public void showFirstPage() {
        switchState(State.FIRST_PAGE);
    }

    public void showNormal() {
        switchState(State.NORMAL);
    }

    public void showNextPage() {
        switchState(State.NEXT_PAGE);
    }

    public void showNoMore() {
        switchState(State.HAS_NO_MORE);
    }

    public void showEmptyContent() {
        switchState(State.EMPTY_CONTENT);
    }

    public void showError() {
        switchState(State.HAS_ERROR);
    }

    public void showCustom() {
        switchState(State.CUSTOM);
    }

    /**
     * The removed view keeps its visibility, so removing the current state's view leaves it shown.
     */
    public final void removeView(State state) {
        views.remove(state.ordinal());
    }

    protected final void switchState(State state) {
        Logger.info(tag, "switchState " + (s == null ? null : s.name()) + " -> " + state.name());
        // Switching to the current state changes nothing and does not reapply visibility.
        if (state == s) {
            return;
        }
        if (s != null && hasView(s)) {
            getViews().get(s.ordinal()).setVisibility(View.GONE);
        }
        s = state;
        if (hasView(state)) {
            views.get(state.ordinal()).setVisibility(View.VISIBLE);
        }
    }

}
