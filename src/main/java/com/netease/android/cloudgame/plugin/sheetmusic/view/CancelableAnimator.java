package com.netease.android.cloudgame.plugin.sheetmusic.view;

import model.BeatItem;

import android.animation.AnimatorSet;

import gf.l_2;

import kotlin.n_2;

/**
 * Pairs an AnimatorSet with the BeatItem it animates, so cancelling it also runs the callback for
 * that item.
 */
public final class CancelableAnimator {
    private final AnimatorSet animator;
    private final BeatItem target;
    private final l_2<BeatItem, n_2> onCancel;

    public CancelableAnimator(AnimatorSet animator,
                              BeatItem target,
                              l_2<? super BeatItem, n_2> onCancel) {
        this.animator = animator;
        this.target = target;
        this.onCancel = (l_2<BeatItem, n_2>) onCancel;
    }

    public final AnimatorSet getAnimator() {
        return animator;
    }

    /**
     * Stops the animator first, then passes target to onCancel if one was given.
     */
    public final void cancel() {
        animator.cancel();
        if (onCancel != null) {
            onCancel.invoke(target);
        }
    }
}
