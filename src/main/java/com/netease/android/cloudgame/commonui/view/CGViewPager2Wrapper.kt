/*
 * Finds its ViewPager2 and CGPagerPointView children when attached to a window and links them on a
 * posted message. From then on it keeps the dot indicator and an optional timed auto-advance in
 * step with the pager. onPagerPageSelected and onPagerItemsChanged are the entry points for page
 * and item changes. With a BaseContentAdapter, pager positions map to content positions, so the
 * dots count content rather than pager items. scaleRatio, pageCount and coverRatio are read only
 * when attaching, and detaching from the window stops the timer.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import commonui.PageTransformer
import logging.Logger

/**
 * ViewPager2包装类，同时包含了ViewPager2和指示器CGPagerPointView。
 */
class CGViewPager2Wrapper(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : ConstraintLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val TAG = "CGViewPager2Wrapper"
    /**
     * Null until attachPager runs, and every operation returns early while it is null.
     */
    private var pager: ViewPager2? = null
    private var pointView: CGPagerPointView? = null

    private val adapterObserver = ViewPager2AdapterObserver(this)
    private val pageChangeListener = ViewPager2PageChangeListener(this)

    var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    // 显示指示器
    var showPagePoint = true

    // 自动切换间隔
    var switchInterval = 5000L

    // 缩放率
    var scaleRatio = 0.835f

    var coverRatio = 0.8f
    var pageCount = 3

    /**
     * Kept so that each reschedule keeps the requested mode, even while the page count is invalid.
     */
    private var autoSwitch = false

    /**
     * Moves one page, then schedules the next switch while auto switch is on.
     */
    private val autoSwitchRunnable = Runnable {
        scrollToNext()
        setAutoSwitch(autoSwitch)
    }

    /**
     * Undoes the registrations made by attachPager. An exception from unregistering the data
     * observer is swallowed, so detaching continues when that observer was not registered.
     */
    private fun detachPager() {
        pager?.run {
            unregisterOnPageChangeCallback(pageChangeListener)
            setPageTransformer(null)
            try {
                adapter?.unregisterAdapterDataObserver(adapterObserver)
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Returns -1 without a pager or adapter. Otherwise a wrapping adapter maps the pager index to
     * its content index.
     */
    private fun toRealPosition(index: Int): Int {
        val pager = pager
        pager ?: return -1
        pager.adapter ?: return -1
        return if (isWrappedAdapter()) {
            val adapter = pager.adapter as BaseContentAdapter<*, *>
            adapter.getContentPosition(index)
        } else {
            index
        }
    }

    private fun isWrappedAdapter(): Boolean {
        return pager?.adapter is BaseContentAdapter<*, *>
    }

    /**
     * pageCount must lie in 1..itemCount. E.g. the default 3 with only 2 items fails, which blocks
     * auto switch and both scroll methods.
     */
    private fun isPageCountValid(): Boolean {
        return pageCount > 0 && (pager?.adapter?.itemCount ?: 0) > 0 && pageCount <= (pager?.adapter?.itemCount ?: 0)
    }

    /**
     * Resets the highlight to the first dot. When dots are disabled the view is hidden instead.
     */
    private fun updatePointView() {
        val pointCount = getRealCount()
        Logger.info(TAG, "point count: $pointCount")
        pointView?.apply {
            if (showPagePoint) {
                setCount(pointCount)
                if (pointCount > 0) {
                    setCurrent(0)
                }
            } else {
                visibility = View.GONE
            }
        }
    }

    private fun getRealCount(): Int {
        var pointCount = 0
        val pager = pager
        pager ?: return 0
        pager.adapter ?: return 0
        pointCount = if (isWrappedAdapter()) {
            val adapter = pager.adapter as BaseContentAdapter<*, *>
            adapter.contentCount
        } else {
            pager.adapter?.itemCount ?: 0
        }
        return pointCount
    }


    /**
     * Dropping the old pager's hooks first keeps callbacks from reaching a pager that is no longer
     * shown. The data observer is registered only if the pager already has an adapter at this
     * point.
     */
    private fun attachPager(pager: ViewPager2, pointView: CGPagerPointView?) {
        detachPager()
        this.pager = pager
        this.pointView = pointView

        detachPager()
        pager.registerOnPageChangeCallback(pageChangeListener)
        pager.setPageTransformer(PageTransformer(scaleRatio, pageCount, coverRatio))
        pager.adapter?.registerAdapterDataObserver(adapterObserver)
        pointView?.reset()
        updatePointView()
        setAutoSwitch(autoSwitch)
    }

    /**
     * Runs only while the pager is idle, and stops at the first page without wrapping.
     */
    fun scrollToPrevious() {
        val pager = pager
        pager ?: return
        if (!isPageCountValid()) {
            return
        }
        val adapter = pager.adapter
        adapter ?: return
        val itemCount = adapter.itemCount
        if (itemCount == 0) {
            return
        }

        if (pager.scrollState != ViewPager2.SCROLL_STATE_IDLE) {
            return
        }

        if (itemCount < 0) {
            return
        }

        val index = pager.currentItem
        val newIndex = index - 1
        if (newIndex >= 0 && newIndex < itemCount) {
            pager.setCurrentItem(newIndex, true)
        }
    }

    /**
     * Wraps around, e.g. with 5 items page 4 moves to 0. isPageCountValid guarantees itemCount >
     * 0, so the modulo never divides by zero. Nothing happens mid-scroll or while ActivityTracker
     * reports the named activity.
     */
    fun scrollToNext() {
        val pager = pager
        pager ?: return
        if (!isPageCountValid()) {
            return
        }
        if (pager.scrollState != ViewPager2.SCROLL_STATE_IDLE) {
            return
        }

        if (ActivityTracker.hasActivity("com.netease.android.cloudgame.plugin.account.activity.SetPasswordActivity")) {
            return
        }

        val adapter = pager.adapter
        adapter ?: return
        val itemCount = adapter.itemCount
        if (itemCount < 0) {
            return
        }

        val index = pager.currentItem
        var newIndex = index + 1
        newIndex %= itemCount
        pager.setCurrentItem(newIndex, true)
    }

    /**
     * Attaching is deferred to a posted message instead of running inside onAttachedToWindow.
     */
    fun attachPagerLater(pager: ViewPager2, pointView: CGPagerPointView) {
        pager.post {
            attachPager(pager, pointView)
        }
    }

    /**
     * Links the first pager and point view found among the direct children. If either is missing,
     * nothing is attached and the wrapper does nothing.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 找到ViewPager2和CGPagerPointView并关联
        var pager: ViewPager2? = null
        var pointView: CGPagerPointView? = null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ViewPager2) {
                pager = child
            }
            if (child is CGPagerPointView) {
                pointView = child
            }
            if (pager != null && pointView != null) {
                attachPagerLater(pager, pointView)
                break
            }
        }
    }

    /**
     * The timer stops before the pager is released, so no switch is posted for a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setAutoSwitch(false)
        detachPager()
    }

    /** The pager's items changed: the points are counted again. */
    internal fun onPagerItemsChanged() {
        updatePointView()
    }

    /** A page was selected: its point is marked and the next automatic switch waits a full interval. */
    internal fun onPagerPageSelected(position: Int) {
        if (showPagePoint) {
            pointView?.setCurrent(toRealPosition(position))
        }
        setAutoSwitch(autoSwitch)
    }

    /**
     * Removing before posting leaves at most one pending switch. Calling this again restarts the
     * full interval, which is how page selection delays the next switch.
     */
    fun setAutoSwitch(enable: Boolean) {
        autoSwitch = enable
        if (enable && isPageCountValid()) {
            CGApp.getHandler().removeCallbacks(autoSwitchRunnable)
            CGApp.getHandler().postDelayed(autoSwitchRunnable, switchInterval)
        } else {
            CGApp.getHandler().removeCallbacks(autoSwitchRunnable)
        }
    }
}
