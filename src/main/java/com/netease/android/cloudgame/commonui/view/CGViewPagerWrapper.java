/*
 * Wraps a ViewPager with a dot indicator, timed switching, and a page-selected callback that also
 * reports the position in the real data. bindViewPager, or window attach when the first child is a
 * ViewPager, registers this view for page and adapter changes, sizes the indicator and replays
 * selection of page 0. Each page selection moves the dot, restarts the switch timer and notifies
 * the PageSelectedListener. The timer runs switchToNext, whose setCurrentItem leads to the next
 * selection, so the cycle continues while autoSwitch stays on. Loop adapters are counted and
 * indexed by their real item count.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.netease.android.cloudgame.application.CGApp;

import logging.Logger;

public final class CGViewPagerWrapper extends RoundCornerFrameLayout implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

    private final String tag = "CGViewPagerWrapper";

    private ViewPager pager;
    private CGPagerPointView pointView;

    public CGViewPagerWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CGViewPagerWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When false, refreshPagePoint hides the indicator instead of sizing it. The flag is read only
     * at refresh time.
     */
    private boolean showPagePoint = true;

    public final void setShowPagePoint(boolean value) {
        showPagePoint = value;
    }

    private PageSelectedListener pageSelectedListener;

    /**
     * pagerPosition is the ViewPager index. dataPosition equals it, or for a ViewPagerLoopAdapter
     * is that index modulo the real item count.
     */
    public static interface PageSelectedListener {

        public void onPageSelected(int pagerPosition, int dataPosition);
    }

    public final void setPageSelectedListener(PageSelectedListener l) {
        pageSelectedListener = l;
    }

    private final long defaultInterval = 3000L;
    private long switchInterval = defaultInterval;

    public final void setSwitchInterval(long i) {
        Logger.debug(tag, "set switch interval: " + i);
        switchInterval = i;
    }

    /**
     * Detaches only from the currently stored pager.
     */
    private void removePagerListeners() {
        ViewPager vp = pager;
        if (vp != null) {
            vp.removeOnPageChangeListener(this);
            vp.removeOnAdapterChangeListener(this);
        }
    }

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

    private boolean autoSwitch = false;

    private final Runnable switchRunnable = () -> {
        switchToNext();
    };

    /**
     * Returns early when the flag does not change. So bindViewPager and onAdapterChanged post
     * nothing while it is already on; their onPageSelected(0) call restarts the timer instead.
     */
    public final void setAutoSwitch(boolean value) {
        if (autoSwitch == value) {
            return;
        }
        autoSwitch = value;
        if (value && getPageCount() > 1) {
            CGApp.INSTANCE.getHandler().removeCallbacks(switchRunnable);
            CGApp.INSTANCE.getHandler().sendMessageDelayed(Message.obtain(CGApp.INSTANCE.getHandler(), switchRunnable), switchInterval);
        } else {
            CGApp.INSTANCE.getHandler().removeCallbacks(switchRunnable);
        }
    }

    /**
     * Advances one page with animation. For adapters other than ViewPagerLoopAdapter it wraps to 0
     * past the last page (3 pages at page 2 go to 0), while a loop adapter's index keeps growing.
     */
    private void switchToNext() {
        int nextPosition = -1;
        ViewPager vp = pager;
        if (vp != null) {
            PagerAdapter adapter = vp.getAdapter();
            if (adapter != null) {
                ViewPager current = pager;
                nextPosition = (current == null ? -1 : current.getCurrentItem()) + 1;
                Logger.debug(tag, "switch to next " + nextPosition + ", pageCount:" + getPageCount());
                if (!(adapter instanceof ViewPagerLoopAdapter) && nextPosition >= getPageCount()) {
                    nextPosition = 0;
                }

                ViewPager pgr = pager;
                if (pgr != null) {
                    pgr.setCurrentItem(nextPosition, true);
                }
            }
        }
    }

    /**
     * A new adapter resets and resizes the indicator. When it has pages, selection of page 0 is
     * replayed so the dot and the timer restart; the pager's current item itself is not changed
     * here.
     */
    @Override
    public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        Logger.info(tag, "adapter changed " + newAdapter);

        CGPagerPointView pv = pointView;
        if (pv != null) {
            pv.reset();
        }
        refreshPagePoint();
        setAutoSwitch(autoSwitch);
        if (getPageCount() > 0) {
            onPageSelected(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Also runs for swipes, so a manual page change pushes the next timed switch back by a full
     * interval.
     */
    @Override
    public void onPageSelected(int position) {
        ViewPager pager = this.pager;
        if (pager != null) {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null) {
                int dataPosition = position;
                if (adapter instanceof ViewPagerLoopAdapter) {
                    int mod = ((ViewPagerLoopAdapter) adapter).getRealCount();
                    // With 4 real items, pager position 9 maps to data position 1. getRealCount
                    // must be non-zero here.
                    dataPosition = position % mod;
                }
                Logger.debug(tag, "onPageSelected position:" + position + ", dataPosition:" + dataPosition);
                CGPagerPointView pv = pointView;
                if (pv != null) {
                    pv.selectPoint(dataPosition);
                }
                // Cancelling before reposting keeps a single pending switch. With autoSwitch off,
                // the timer stays cancelled.
                CGApp.INSTANCE.getHandler().removeCallbacks(switchRunnable);
                if (autoSwitch) {
                    CGApp.INSTANCE.getHandler().sendMessageDelayed(Message.obtain(CGApp.INSTANCE.getHandler(), switchRunnable), switchInterval);
                }

                PageSelectedListener l = getPageSelectedListener();
                if (l != null) {
                    l.onPageSelected(position, dataPosition);
                }
            }
        }
    }

    /**
     * The real item count for loop adapters, otherwise the adapter count. Returns 0 without a
     * pager or adapter.
     */
    public final int getPageCount() {
        int size = 0;
        ViewPager vp = pager;
        if (vp != null) {
            PagerAdapter adapter = vp.getAdapter();
            if (adapter != null) {
                size = (adapter instanceof ViewPagerLoopAdapter) ? ((ViewPagerLoopAdapter) adapter).getRealCount() : adapter.getCount();
            }
        }
        return size;
    }


    public final PageSelectedListener getPageSelectedListener() {
        return pageSelectedListener;
    }

    /**
     * The first removal detaches from the old pager. The second detaches from the new one, so
     * calling this again for the same pager, as window attach does, does not register the
     * listeners twice.
     */
    public final void bindViewPager(ViewPager pager, CGPagerPointView pointView) {
        removePagerListeners();

        this.pager = pager;
        this.pointView = pointView;

        removePagerListeners();
        pager.addOnPageChangeListener(this);
        pager.addOnAdapterChangeListener(this);
        if (pointView != null) {
            pointView.reset();
        }

        refreshPagePoint();
        setAutoSwitch(autoSwitch);
        if (getPageCount() > 0) {
            onPageSelected(0);
        }
    }

    /**
     * Binds the first child only if it is a ViewPager, and uses the second child as the indicator
     * only when it is a CGPagerPointView.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View child = getChildAt(0);
        if (child instanceof ViewPager) {
            Logger.info(tag, "onAttachedToWindow");
            View point = getChildAt(1);
            bindViewPager((ViewPager) child, (point instanceof CGPagerPointView) ? (CGPagerPointView) point : null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stores false, so after a re-attach the timer stays off until setAutoSwitch(true) is
        // called.
        setAutoSwitch(false);
        removePagerListeners();
    }


}
