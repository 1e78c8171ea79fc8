/*
 * Cycles a ViewSwitcher through a list of items on a timer. Each item is bound into the switcher's
 * hidden view before the switcher flips to it. A main-looper Handler drives the cycle: every
 * showNext call posts the next step after the interval, start begins it, and stop or detaching
 * from the window cancels it. Subclasses supply the views through createView and fill them through
 * bindView.
 */
package com.netease.android.cloudgame.commonui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动切换组件
 *
 */
public abstract class AutoSwitcher<T> implements View.OnAttachStateChangeListener, ViewSwitcher.ViewFactory {
    private final ViewSwitcher switcher;

    private final boolean looping;

    private long interval;

    private final List<T> items;

    /**
     * -1 means nothing has been shown since construction or the last setItems; start relies on
     * this to show the first item at once instead of after a delay.
     */
    private int index;

    /**
     * One message code for every post and removal, so removeMessages(what) cancels the pending
     * step.
     */
    private final int what;
    private final Handler handler;

    public AutoSwitcher(@NonNull ViewSwitcher switcher, boolean looping) {
        this.switcher = switcher;
        this.looping = looping;
        switcher.addOnAttachStateChangeListener(this);

        this.interval = 5000L;
        this.items = new ArrayList<>();
        this.index = -1;
        this.what = 256;

        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == what) {
                    showNext();
                }
            }
        };
    }

    private void showNext() {
        int count = items.size();
        if (count == 0) {
            return;
        }

        // Advances and wraps: with 3 items, index goes -1, 0, 1, 2, and the next call wraps 3 to
        // 0.
        if (++index > count - 1) {
            index = 0;
        }
        // The item is bound before the flip so the incoming view already shows it.
        bindView(switcher.getNextView(), items.get(index));
        switcher.showNext();

        // Reschedules only when there is more than one item, and without looping stops after the
        // last item: with 3 items, index 2 posts nothing.
        if (count != 1 && (looping || (index < count - 1))) {
            handler.sendEmptyMessageDelayed(what, interval);
        }
    }

    @CallSuper
    public final void setItems(@NonNull List<? extends T> data) {
        stop();
        index = -1;
        items.clear();
        items.addAll(data);
        switcher.removeAllViews();
        // An empty list leaves the switcher with no views and no factory, and showNext then
        // returns early.
        if (!items.isEmpty()) {
            switcher.setFactory(this);
        }
    }

    public final void start(long interval) {
        this.interval = interval;
        handler.removeMessages(what);
        // Removing before adding keeps one registration and restores the listener that a detach
        // removed.
        switcher.removeOnAttachStateChangeListener(this);
        switcher.addOnAttachStateChangeListener(this);
        if (index < 0) {
            showNext();
        } else {
            handler.sendEmptyMessageDelayed(what, this.interval);
        }
    }

    public final void stop() {
        handler.removeMessages(what);
    }

    /**
     * @see android.widget.ViewSwitcher.ViewFactory#makeView()
     */
    @Override
    public final View makeView() {
        return createView();
    }

    /**
     * Called when view is attached.
     *
     * @param v view
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        // Do nothing
    }

    /**
     * Called when view is detached(doesn't mean destroyed).
     *
     * @param v view
     */
    @CallSuper
    @Override
    public void onViewDetachedFromWindow(View v) {
        stop();
        // Re-attaching does not resume the cycle because onViewAttachedToWindow does nothing;
        // start must be called again.
        switcher.removeOnAttachStateChangeListener(this);
    }

    /**
     * Create view for item.
     *
     * @return view
     */
    public abstract View createView();

    /**
     * Set item to view.
     *
     * @param view view
     * @param item data
     */
    public abstract void bindView(View view, T item);
}
