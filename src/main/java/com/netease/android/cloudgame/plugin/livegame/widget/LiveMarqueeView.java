/*
 * Holds a queue of text and an AnimatorSet for a marquee. clear empties the queue, cancels any
 * running animation, and blanks the text, and it runs automatically when the view leaves its
 * window.
 */
package com.netease.android.cloudgame.plugin.livegame.widget;

import android.animation.AnimatorSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayDeque;

public final class LiveMarqueeView extends FrameLayout {
    private ArrayDeque<CharSequence> queue;
    private TextView marqueeText;
    private AnimatorSet animator;

    public final void clear() {
        this.queue.clear();
        AnimatorSet animator = this.animator;
        if (animator != null) {
            animator.cancel();
        }
        marqueeText.setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clear();
    }

    protected LiveMarqueeView() {
        super(null);
    }
}
