/*
 * Keeps one visible flag per fragment by combining three things: its own isVisible, its
 * user-visible hint, and its parent's visibility. The parent's visibility is a parent
 * VisibleFragment's flag, else the whole parent-fragment chain, else whether the activity is
 * started. Lifecycle callbacks, hidden and hint changes, view window attach and detach, and parent
 * notifications all go through updateVisibility, which reports real changes via onFirstVisible and
 * a single FragmentVisibilityListener. On attach, a child VisibleFragment sets itself as its
 * parent's only listener, so parent changes reach the most recently attached child.
 */
package com.netease.android.cloudgame.commonui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import logging.Logger;

public class VisibleFragment extends Fragment implements FragmentVisibilityListener, View.OnAttachStateChangeListener {

    /**
     * Walks up from the given fragment and returns false at the first one whose hint is false or
     * that is not visible. Reaching the top, or starting from null, returns true.
     */
    private static boolean isHierarchyVisible(Fragment fragment) {
        while (fragment != null) {
            if (!fragment.getUserVisibleHint() || fragment.isVisible() == false) {
                return false;
            }
            fragment = fragment.getParentFragment();
        }
        return true;
    }

    private Fragment parentFragment;
    private FragmentVisibilityListener visibilityListener;

    private VisibleFragment parentVisibleFragment;
    /**
     * Written only through onActivityVisibilityChanged (from onStart and onStop). It is read as
     * the parent visibility only when there is no parent fragment.
     */
    private boolean activityVisible = false;
    private boolean visible = false;
    /**
     * True until onFirstVisible has fired for the current view; set again in onDestroyView and
     * onDestroy.
     */
    private boolean firstVisiblePending = true;

    // ==================== lifecycle methods implementation ====================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentFragment = getParentFragment();
        if (parentFragment instanceof VisibleFragment) {
            parentVisibleFragment = ((VisibleFragment) parentFragment);
            // The parent holds a single listener field, so this replaces any child registered
            // earlier.
            parentVisibleFragment.setVisibilityListener(this);
        }
        updateVisibility(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Window attach and detach of the view re-run the visibility check;
        // onViewDetachedFromWindow removes this listener, and each new view adds it again here.
        view.addOnAttachStateChangeListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        logVisibility("onHiddenChanged  = " + hidden);
        super.onHiddenChanged(hidden);
        updateVisibility(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        logVisibility("setUserVisibleHint = " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility(isVisibleToUser);
    }

    @Override
    public void onPause() {
        Logger.log("VisibleFragment", "onStart");
        super.onPause();
        updateVisibility(false);
    }

    @Override
    public void onResume() {
        Logger.log("VisibleFragment", "onStart");
        super.onResume();
        updateVisibility(true);
    }

    @Override
    public void onStart() {
        Logger.log("VisibleFragment", "onStart");
        super.onStart();
        onActivityVisibilityChanged(true);
    }

    @Override
    public void onStop() {
        Logger.log("VisibleFragment", "onStart");
        super.onStop();
        onActivityVisibilityChanged(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        firstVisiblePending = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        firstVisiblePending = true;
    }

    @Override
    public void onDetach() {
        // Unregistered before detaching so the parent stops forwarding changes to this fragment;
        // visibility is then recomputed as false and parent references cleared.
        if (parentVisibleFragment != null) {
            parentVisibleFragment.setVisibilityListener(null);
        }
        super.onDetach();
        updateVisibility(false);
        parentFragment = null;
        parentVisibleFragment = null;
    }

    // ==================== other methods ====================

    protected void onActivityVisibilityChanged(boolean visible) {
        logVisibility("onActivityVisibilityChanged  = " + visible);
        // Stored before updating so a top-level fragment's check sees the new activity state.
        activityVisible = visible;
        updateVisibility(visible);
    }

    public boolean isFragmentVisible() {
        return visible;
    }

    protected void onFirstVisible() {
    }

    protected void notifyVisibilityListener(boolean visible) {
        if (visibilityListener != null) {
            visibilityListener.onFragmentVisibilityChanged(visible);
        }
    }

    /**
     * The argument only names the expected direction. If it equals the current flag, nothing is
     * recomputed. Otherwise the flag is rebuilt from the parent, isVisible and the hint, so the
     * result can differ from the argument. For example, with the hint false, a call with true
     * computes false, matches the current false, and changes nothing.
     */
    private void updateVisibility(boolean fragmentVisible) {
        if (fragmentVisible == visible) {
            return;
        }
        boolean parentVisible;
        if (parentVisibleFragment != null) {
            parentVisible = parentVisibleFragment.isFragmentVisible();
        } else if (parentFragment != null) {
            // The parent is not a VisibleFragment, so there is no flag to read and the whole chain
            // is checked instead.
            parentVisible = isHierarchyVisible(parentFragment);
        } else {
            parentVisible = activityVisible;
        }
        boolean superVisible = super.isVisible();
        boolean hintVisible = this.getUserVisibleHint();
        boolean checkVisibility = parentVisible && superVisible && hintVisible;
        logVisibility("==> checkVisibility = " + checkVisibility + "  ( parent = " + parentVisible + ", super = " + superVisible + ", hint = " + hintVisible + " )");
        if (checkVisibility != visible) {
            visible = checkVisibility;
            // onFirstVisible runs before the listener is told, and only on a change to visible
            // while still pending.
            if (checkVisibility && firstVisiblePending) {
                firstVisiblePending = false;
                onFirstVisible();
            }
            notifyVisibilityListener(visible);
        }
    }

    private void logVisibility(String message) {
        Logger.log("VisibleFragment", getClass().getSimpleName() + " (" + hashCode() + "): " + message);
    }

    // ==================== listener implementation ====================

    @Override
    public void onViewAttachedToWindow(View v) {
        updateVisibility(true);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Removed here because onViewCreated registers again for any new view.
        v.removeOnAttachStateChangeListener(this);
        updateVisibility(false);
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visible) {
        // A parent's change triggers a full recheck of this fragment's own conditions, not a copy
        // of the parent's value.
        logVisibility("parent onFragmentVisibilityChanged  = " + visible);
        updateVisibility(visible);
    }

    public void setVisibilityListener(FragmentVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
}
