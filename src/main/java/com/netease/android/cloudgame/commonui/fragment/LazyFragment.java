/*
 * Turns the user-visible hint and the view lifecycle into three callbacks for subclasses:
 * onFirstVisible, onSwitchIn and onSwitchOut. Switching in happens in onActivityCreated when the
 * hint is already true, or later in setUserVisibleHint once a view exists. Switching out happens
 * when the hint drops while a view exists, or when the view is destroyed while switched in.
 * Destroying the view or the fragment resets firstVisibleDispatched, so each new view gets its own
 * onFirstVisible, and viewCache is emptied along with the view.
 */
package com.netease.android.cloudgame.commonui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

import logging.Logger;

public abstract class LazyFragment extends Fragment {

    private final String TAG = "LazyFragment";

    /**
     * Emptied by clearViewCache when the view is destroyed, so entries from an old view are
     * dropped before a new view is built.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Set once onFirstVisible has run for the current view; reset in onDestroyView and onDestroy.
     */
    private boolean firstVisibleDispatched;
    /**
     * Records whether the last dispatch was a switch-in, so onDestroyView knows whether a closing
     * onSwitchOut is owed.
     */
    private boolean switchedIn;

    /**
     * onFirstVisible always runs before onSwitchIn, and only on the first switch-in since the last
     * reset. For example, the hint going true, false, true on one view gives onFirstVisible,
     * onSwitchIn, onSwitchOut, onSwitchIn.
     */
    private void dispatchSwitchIn() {
        if (!firstVisibleDispatched) {
            firstVisibleDispatched = true;
            onFirstVisible();
        }
        switchedIn = true;
        onSwitchIn();
    }

    private void dispatchSwitchOut() {
        switchedIn = false;
        onSwitchOut();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, this + ", onDestroy");
        firstVisibleDispatched = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log(TAG, this + ", onDestroyView");
        // Switch-out is dispatched only after a switch-in, so subclasses never get an unpaired
        // onSwitchOut here. The flag is then reset so the next view starts over.
        if (switchedIn) {
            dispatchSwitchOut();
        }
        firstVisibleDispatched = false;
        clearViewCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log(TAG, this + ", onDetach");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.log(TAG, this + ", setVisibleToUser " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Without a view the hint is only recorded by the superclass; onActivityCreated reads
            // it back later and dispatches then.
            if (getView() != null) {
                dispatchSwitchIn();
            }
        } else {
            if (getView() != null) {
                dispatchSwitchOut();
            }
        }
    }

    public final boolean isFirstVisibleDispatched() {
        return firstVisibleDispatched;
    }

    public final boolean isSwitchedIn() {
        return switchedIn;
    }

    public void onFirstVisible() {
        Logger.log(TAG, this + ", onFirstVisible");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(TAG, this + ", onResume");
    }

    public void onNewIntent(Bundle args) {
        Logger.log(TAG, this + ", onNewIntent, arguments " + args);
    }

    public void onSwitchIn() {
        Logger.log(TAG, this + ", onSwitchIn");
    }

    public void onSwitchOut() {
        Logger.log(TAG, this + ", onSwitchOut");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(TAG, this + ", onStop");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(TAG, this + ", onActivityCreated");
        // Covers a hint that was set to true before the view existed.
        if (getUserVisibleHint()) {
            dispatchSwitchIn();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log(TAG, this + ", onAttach");
    }

    public void clearViewCache() {
        viewCache.clear();
    }
}
