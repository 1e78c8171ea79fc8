/*
 * Holds an AnimatorSet together with the BeatItem it animates and an optional callback. Cancelling
 * stops the set and then tells the callback which item was affected.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view;

import model.BeatItem;

import android.animation.AnimatorSet;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class CancelableAnimator {
    private final AnimatorSet animator;
    private final BeatItem target;
    private final Function1<BeatItem, Unit> onCancel;

    public CancelableAnimator(AnimatorSet animator,
                              BeatItem target,
                              Function1<? super BeatItem, Unit> onCancel) {
        this.animator = animator;
        this.target = target;
        this.onCancel = (Function1<BeatItem, Unit>) onCancel;
    }

    public final AnimatorSet getAnimator() {
        return animator;
    }

    /**
     * Stops the set before notifying, so the callback sees the animation already cancelled. With a
     * null callback this only cancels; otherwise the stored target is passed through unchanged.
     */
    public final void cancel() {
        animator.cancel();
        if (onCancel != null) {
            onCancel.invoke(target);
        }
    }
}
