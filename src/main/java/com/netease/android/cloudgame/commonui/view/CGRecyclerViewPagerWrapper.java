/*
 * Turns a RecyclerView into a paging view that can advance on a timer, with an optional dot
 * indicator. attach stores the view and the indicator, registers a scroll listener and an adapter
 * data observer, sizes the indicator from getPageCount, and re-applies the stored auto-switch
 * settings. The timer posts switchRunnable on the app-wide handler after switchInterval. Each run
 * calls scrollToNextPage, which moves one page of getPageSize items forward, or backward while
 * bouncing. The static access methods hand the switch flag, interval, runnable, indicator and
 * refresh step to the listener and observer classes.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import kotlin.ranges.RangesKt;

import logging.Logger;

public final class CGRecyclerViewPagerWrapper extends FrameLayout {

    private final String tag = "CGRecyclerViewPagerWrapper";

    private RecyclerView recyclerView;
    private CGPagerPointView pointView;

    public CGRecyclerViewPagerWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CGRecyclerViewPagerWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When false, refreshPagePoint hides the indicator instead of sizing it. The flag is read only
     * at refresh time, so set it before attach.
     */
    private boolean showPagePoint = true;

    public final void setShowPagePoint(boolean value) {
        showPagePoint = value;
    }


    private final long defaultInterval = 3000L;
    /**
     * Delay in milliseconds between timed switches. A new value takes effect only the next time
     * the runnable is posted.
     */
    private long switchInterval = defaultInterval;

    public final void setSwitchInterval(long i) {
        switchInterval = i;
    }

    private final PageScrollListener scrollListener = new PageScrollListener(this);

    private final PagerAdapterObserver adapterObserver = new PagerAdapterObserver(this);

    /**
     * Acts only on the currently stored RecyclerView. The catch absorbs the IllegalStateException
     * the adapter's observable throws when adapterObserver is not registered with it, for example
     * after the adapter was swapped following attach.
     */
    private void detachListeners() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            try {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.unregisterAdapterDataObserver(adapterObserver);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Items per page: the span count for a GridLayoutManager, otherwise 1. It is also 1 while no
     * view or layout manager is set, so getPageCount always has a non-zero divisor.
     */
    public final int getPageSize() {
        int size = 1;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm != null) {
                if (lm instanceof GridLayoutManager) {
                    size = ((GridLayoutManager) lm).getSpanCount();
                }
                return size;
            }
        }
        return 1;
    }

    /**
     * Sizes the indicator to the current page count and selects the first dot. With showPagePoint
     * off it only hides the indicator and never makes it visible again.
     */
    private void refreshPagePoint() {
        int pointCount = this.getPageCount();
        Logger.info(tag, "point count: " + pointCount);
        CGPagerPointView pv = pointView;
        if (pv != null) {
            if (showPagePoint) {
                pv.setPointCount(pointCount);
                pv.selectPoint(0);
            } else {
                pv.setVisibility(GONE);
            }
        }
    }

    /**
     * Both flags are stored even when no timer is posted, so attach can re-apply them once a view
     * with more than one page is set.
     */
    private boolean autoSwitch = false;
    private boolean bounce = false;
    /**
     * Scrolls once and does not post itself again.
     */
    private final Runnable switchRunnable = () -> {
        scrollToNextPage();
    };

    /**
     * When bit 2 of mask is set, bounce was not passed and falls back to false. unused is ignored.
     */
    public static void setAutoSwitch(CGRecyclerViewPagerWrapper cgRecyclerViewPagerWrapper, boolean value, boolean bounce, int mask, Object unused) {
        if ((mask & 2) != 0) {
            bounce = false;
        }
        cgRecyclerViewPagerWrapper.setAutoSwitch(value, bounce);
    }

    /**
     * Posts a timer only when there is more than one page. Removing the callback first keeps
     * repeated calls from stacking pending switches, and every other case cancels the pending
     * switch.
     */
    public final void setAutoSwitch(boolean value, boolean bounce) {
        autoSwitch = value;
        this.bounce = bounce;
        if (value && this.getPageCount() > 1) {
            CGApp.INSTANCE.getHandler().removeCallbacks(switchRunnable);
            CGApp.INSTANCE.getHandler().sendMessageDelayed(Message.obtain(CGApp.INSTANCE.getHandler(), switchRunnable), switchInterval);
        } else {
            CGApp.INSTANCE.getHandler().removeCallbacks(switchRunnable);
        }
    }

    /**
     * Current direction. Bounce sets it when the last item is visible and clears it when the first
     * is. It is read on every run even with bounce off, keeping its last value.
     */
    private boolean reverse;

    private void scrollToNextPage() {
        RecyclerView rv = recyclerView;
        if (rv == null)
            return;
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm == null)
            return;
        // The cast relies on attach having rejected other layout managers. A GridLayoutManager
        // passes because it extends LinearLayoutManager.
        LinearLayoutManager rvlm = (LinearLayoutManager) lm;

        int firstVisible = rvlm.findFirstVisibleItemPosition();
        int lastVisible = rvlm.findLastVisibleItemPosition();
        // The forward target is clamped to the last item. With 10 items, page size 2 and item 5
        // last visible, it scrolls to 7; with item 9 last visible it stays at 9 unless bouncing.
        int nextIndex = RangesKt.coerceAtMost(lastVisible + getPageSize(), rvlm.getItemCount() - 1);
        if (bounce) {
            if (lastVisible == rvlm.getItemCount() - 1) {
                reverse = true;
            } else if (firstVisible == 0) {
                reverse = false;
            }
        }
        // The backward target counts from the last visible item and is clamped at 0. With item 9
        // last visible and page size 2, bounce sets reverse and the target becomes 7.
        if (reverse) {
            nextIndex = RangesKt.coerceAtLeast(lastVisible - getPageSize(), 0);
        }
        Logger.debug(tag, "first visible " + firstVisible + ", last visible " + lastVisible + ", switch to next " + nextIndex);
        RecyclerView current = recyclerView;
        if (current != null) {
            current.smoothScrollToPosition(nextIndex);
        }
    }

    /**
     * Throws IllegalStateException for any layout manager that is not a LinearLayoutManager. The
     * first detachListeners call clears the previously stored view.
     */
    public final void attach(RecyclerView view, CGPagerPointView pv) {
        detachListeners();

        recyclerView = view;

        if (!(view.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException("Only support LinearLayoutManager!");
        }

        pointView = pv;

        // Clearing the new view as well keeps its listeners from being added twice when attach
        // runs again for the same view, as onAttachedToWindow does.
        detachListeners();
        view.addOnScrollListener(scrollListener);
        RecyclerView.Adapter adapter = view.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        if (pv != null) {
            pv.reset();
        }

        refreshPagePoint();
        // Re-applies the stored settings now that getPageCount sees the new adapter.
        setAutoSwitch(autoSwitch, bounce);
    }

    /**
     * Re-registers the listeners removed on detach for a view attached earlier. Before the first
     * attach it does nothing.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            attach(recyclerView, pointView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Mask 2 makes bounce fall back to false. So detaching clears both autoSwitch and bounce,
        // and a later re-attach starts no timer until setAutoSwitch is called again.
        setAutoSwitch(this, false, false, 2, null);
        detachListeners();
    }

    /**
     * Pages needed for all items: the item count over the page size, passed to ceilToInt (for
     * example 7 items with span 3 give 2.33). Returns 0 without a view or adapter.
     */
    public final int getPageCount() {
        int size = 0;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                size = ExtFunctionsKt.ceilToInt(1.0f * adapter.getItemCount() / getPageSize());
            }
        }
        return size;
    }

    // Accessors used by the scroll listener and the adapter observer
    public static final boolean accessAutoSwitch(CGRecyclerViewPagerWrapper wrapper) {
        return wrapper.autoSwitch;
    }

    public static final CGPagerPointView accessPointView(CGRecyclerViewPagerWrapper wrapper) {
        return wrapper.pointView;
    }

    public static final long accessSwitchInterval(CGRecyclerViewPagerWrapper wrapper) {
        return wrapper.switchInterval;
    }

    public static final Runnable accessSwitchRunnable(CGRecyclerViewPagerWrapper wrapper) {
        return wrapper.switchRunnable;
    }

    public static final String accessTag(CGRecyclerViewPagerWrapper wrapper) {
        return wrapper.tag;
    }

    public static final void accessRefreshPagePoint(CGRecyclerViewPagerWrapper wrapper) {
        wrapper.refreshPagePoint();
    }
}
