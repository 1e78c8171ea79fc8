/*
 * A vertical LinearLayout that turns overscroll of a target child into pull-to-refresh at the top
 * and push-to-load at the bottom, acting as a nested-scrolling parent of that child and a
 * nested-scrolling child of its own ancestors. The refresh view sits above the target behind a
 * negative top margin and the load view below it behind a negative bottom margin, both measured in
 * onLayout. The layout reveals them by moving its own scrollY below zero for refresh and above
 * zero for load. onNestedPreScroll first offers each scroll to the ancestors, then spends what is
 * left on the header or footer when the target cannot scroll further. onStopNestedScroll then asks
 * the listeners whether to start, and callers finish with onRefreshEnd or onLoadEnd, which bring
 * scrollY back to 0.
 */
package com.netease.android.cloudgame.commonui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.NestedScrollingChild2
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.NestedScrollingParent3
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import com.netease.android.cloudgame.application.CGApp
import logging.Logger
import res.AvatarViewAttrs

/**
 * attrs has no default, so only the two- and three-argument constructors exist, and defStyleAttr
 * defaults to 0.
 */
class RefreshLoadLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr),
        NestedScrollingParent3, NestedScrollingChild2,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private val tag = "RefreshLoadLayout"

    var refreshView: View? = null
        /**
         * The old view is removed before the new one is stored, so at most one refresh view is
         * ever a child.
         */
        @JvmName("assignRefreshView") set(value) {
            field?.run {
                removeView(this)
            }
            field = value
            refreshHeight = 0
            field?.run {
                // Index 0 puts the refresh view above the target. The height reset above makes
                // onLayout measure it again and set its negative top margin. It starts INVISIBLE
                // when enabled so it is still measured; GONE is kept for the disabled state.
                addView(this, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                visibility = if (refreshEnabled) View.INVISIBLE else View.GONE
            }
        }
    var loadView: View? = null
        /**
         * The load view is appended after the target and made INVISIBLE whatever loadEnabled is;
         * only setLoadEnabled hides it with GONE.
         */
        @JvmName("assignLoadView") set(value) {
            field?.run {
                removeView(this)
            }
            field = value
            loadHeight = 0
            field?.run {
                addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                visibility = View.INVISIBLE
            }
        }
    /**
     * 0 means not yet measured and makes onLayout read the height; once set, it is the limit
     * scrollRefreshBy clamps to.
     */
    private var refreshHeight = 0
    /**
     * 0 means not yet measured; once set, it is the largest positive scrollY that scrollLoadBy
     * allows.
     */
    private var loadHeight = 0
    var refreshEnabled = true
        private set
    /**
     * GONE makes isRefreshViewVisible false, so scrollRefreshBy moves nothing and the header can
     * no longer be pulled out.
     */
    fun setRefreshEnabled(value: Boolean) {
            refreshEnabled = value
            refreshView?.visibility = if (value) View.INVISIBLE else View.GONE
        }
    var loadEnabled = true
        private set
    fun setLoadEnabled(value: Boolean) {
            loadEnabled = value
            loadView?.visibility = if (value) View.INVISIBLE else View.GONE
        }
    /**
     * Looked up by targetViewId on the first layout; while it is null, the nested-scroll callbacks
     * never move the header or footer and onStopNestedScroll starts nothing.
     */
    private var scrollTarget: View? = null
    /**
     * scrollY captured when the animator starts; each animation frame scales it towards 0.
     */
    private var animStartY = 0
    /**
     * Direction of the last unconsumed pre-scroll: negative is a pull down, positive a push up. It
     * is reset to 0 at every stop.
     */
    private var lastDy = 0
    /**
     * Set from a listener's answer; while it or loading is true, onStopNestedScroll starts nothing
     * new until onRefreshEnd or onLoadEnd clears it.
     */
    private var refreshing = false
    private var loading = false
    /**
     * Read from XML; 0 leaves scrollTarget null.
     */
    private var targetViewId = 0
    var refreshLoadListener: RefreshLoadListener? = null
        @JvmName("assignRefreshLoadListener") set
    var refreshLoadFullyListener: RefreshLoadFullyListener? = null
        @JvmName("assignRefreshLoadFullyListener") set

    // The callers' setter forms of the properties above.
    fun setRefreshView(view: View?) {
        refreshView = view
    }

    fun setLoadView(view: View?) {
        loadView = view
    }

    fun setRefreshLoadListener(listener: RefreshLoadListener?) {
        refreshLoadListener = listener
    }

    fun setRefreshLoadFullyListener(listener: RefreshLoadFullyListener?) {
        refreshLoadFullyListener = listener
    }
    /**
     * When true, fling scrolls may reveal the footer too, and reaching the bottom asks for more
     * data even though a load view exists.
     */
    var autoLoadMore = false
    /**
     * Runs from 1 to 0 over 300 ms. Refresh and load share it, and since it scales whatever
     * scrollY it starts from, the same animation retracts either side.
     */
    private val animator by lazy {
        ValueAnimator.ofFloat(1f, 0f).setDuration(300)
    }
    private val nestedScrollingParentHelper = NestedScrollingParentHelper(this)
    private val nestedScrollingChildHelper = NestedScrollingChildHelper(this)

    init {
        orientation = VERTICAL
        val styledAttrs = context.obtainStyledAttributes(attrs, AvatarViewAttrs.RefreshLoadLayout, defStyleAttr, 0)
        val count = styledAttrs.indexCount
        for (i in 0 until count) {
            val attr = styledAttrs.getIndex(i)
            if (attr == AvatarViewAttrs.targetViewId) {
                targetViewId = styledAttrs.getResourceId(attr, 0)
            } else if (attr == AvatarViewAttrs.autoLoadMore) {
                autoLoadMore = styledAttrs.getBoolean(attr, autoLoadMore)
            }
        }
        styledAttrs.recycle()
        addAnimatorListeners()
        // Nested scrolling is turned on as a child, so scrolls this layout receives can be passed
        // up to its own ancestors.
        ViewCompat.setNestedScrollingEnabled(this, true)
        nestedScrollingChildHelper.isNestedScrollingEnabled = isNestedScrollingEnabled
    }

    /**
     * Clamps scrollY to the range 0..loadHeight and returns the distance actually moved, which the
     * caller adds to consumed. Example: loadHeight 120, scrollY 100 and dy 50 give finalDy 20 and
     * scrollY 120. It returns 0 when the load view is null or GONE.
     */
    private fun scrollLoadBy(dy: Int): Int {
        if (!isLoadViewVisible()) return 0
        var finalDy = dy
        if (scrollY + dy < 0) {
            finalDy = -scrollY
        } else if (scrollY + dy > loadHeight) {
            finalDy = loadHeight - scrollY
        }
        if (finalDy != 0) {
            loadView?.visibility = View.VISIBLE
            scrollBy(0, finalDy)
        }
        return finalDy
    }

    /**
     * Clamps scrollY to the range -refreshHeight..0 and returns the distance moved. Example:
     * refreshHeight 150, scrollY -140 and dy -30 give finalDy -10, stopping at -150. From -140, dy
     * 200 gives finalDy 140, back to 0.
     */
    private fun scrollRefreshBy(dy: Int): Int {
        if (!isRefreshViewVisible()) return 0
        var finalDy = dy
        if (scrollY + dy > 0) {
            finalDy = -scrollY
        } else if (scrollY + dy < -refreshHeight) {
            finalDy = -(scrollY + refreshHeight)
        }
        if (finalDy != 0) {
            refreshView?.visibility = View.VISIBLE
            scrollBy(0, finalDy)
        }
        return finalDy
    }

    /**
     * INVISIBLE still counts as visible here; only a null or GONE view is excluded.
     */
    private fun isLoadViewVisible() = loadView?.run {
        visibility != View.GONE
    } ?: false

    private fun isRefreshViewVisible() = refreshView?.run {
        visibility != View.GONE
    } ?: false

    private fun addAnimatorListeners() {
        animator.addUpdateListener(this)
        animator.addListener(this)
    }

    /**
     * True only when the footer is exactly at its full height, not partly pulled out.
     */
    private fun isLoadFullyShown() = isLoadOverscrolled() && scrollY == loadHeight

    private fun isLoadOverscrolled() = isLoadViewVisible() && scrollY > 0

    private fun isRefreshFullyShown() = isRefreshOverscrolled() && scrollY == -refreshHeight

    private fun isRefreshOverscrolled() = isRefreshViewVisible() && scrollY < 0

    override fun stopNestedScroll(type: Int) {
        nestedScrollingChildHelper.stopNestedScroll(type)
    }

    /**
     * The layout reports that it can scroll whenever its target can, so ancestors treat it as
     * scrollable while its content is.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        return super.canScrollVertically(direction) || scrollTarget?.canScrollVertically(direction) == true
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?,
            offsetInWindow: IntArray?, type: Int): Boolean {
        return nestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }

    /**
     * From [NestedScrollingChild]
     */
    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return nestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    /**
     * From [NestedScrollingChild]
     */
    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return nestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    /**
     * From [NestedScrollingChild]
     */
    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, ViewCompat.TYPE_TOUCH)
    }

    /**
     * From [NestedScrollingChild]
     */
    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int,
            dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean {
        return dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow, ViewCompat.TYPE_TOUCH)
    }

    /**
     * Unlike dispatchNestedScroll, this variant fills consumed with what the ancestors took, so
     * onNestedPreScroll can subtract their share.
     */
    fun dispatchNestedScrollWithOffset(dxConsumed: Int, dyConsumed: Int,
            dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int, consumed: IntArray?) {
        nestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow, type, consumed)
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int,
            dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int): Boolean {
        return nestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow, type)
    }

    override fun hasNestedScrollingParent(type: Int): Boolean {
        return nestedScrollingChildHelper.hasNestedScrollingParent(type)
    }

    /**
     * From [NestedScrollingChild]
     */
    override fun hasNestedScrollingParent(): Boolean {
        return hasNestedScrollingParent(ViewCompat.TYPE_TOUCH)
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        nestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes, type)
    }

    /**
     * Nested scrolling up the chain is stopped before the decision is made. The decision then
     * reads how far the header or footer was pulled out when the gesture ended.
     */
    override fun onStopNestedScroll(child: View, type: Int) {
        stopNestedScroll(type)
        nestedScrollingParentHelper.onStopNestedScroll(child, type)
        Logger.info(tag, "onStopNestedScroll, lastDy $lastDy, type $type, isRefreshing " +
                "$refreshing, isLoading $loading, target $child")
        if (scrollTarget != null) {
            if (!refreshing && !loading) {
                if (refreshEnabled) {
                    if (isRefreshOverscrolled()) {
                        // The fully-shown listener is asked only when the header sits exactly at
                        // -refreshHeight and that listener is set; otherwise canRefresh decides. A
                        // null listener counts as a refusal, and a refusal snaps the header back
                        // at once.
                        refreshing = if (isRefreshFullyShown() && refreshLoadFullyListener != null) {
                            refreshLoadFullyListener?.canRefreshFully() ?: false
                        } else {
                            refreshLoadListener?.canRefresh() ?: false
                        }
                        if (!refreshing) {
                            onRefreshEnd(false)
                        }
                    } else {
                        // The header was not pulled out, so it is hidden again; INVISIBLE keeps it
                        // measured for later.
                        refreshView?.visibility = View.INVISIBLE
                    }
                }

                if (loadEnabled) {
                    if (isLoadOverscrolled()) {
                        // Same rule as for refresh: exactly fully shown with the fully-shown
                        // listener set asks canLoadMoreFully, otherwise canLoadMore decides.
                        loading = if (isLoadFullyShown() && refreshLoadFullyListener != null) {
                            refreshLoadFullyListener?.canLoadMoreFully() ?: false
                        } else {
                            refreshLoadListener?.canLoadMore() ?: false
                        }
                        if (!loading) {
                            onLoadEnd(false)
                        }
                    } else {
                        loadView?.visibility = View.INVISIBLE
                    }
                }
            }

            if (!refreshing && !loading
                    && refreshEnabled && refreshView == null && lastDy < 0
                    && scrollTarget?.canScrollVertically(-1) == false) {
                // no refresh view: pulling down at the top triggers a refresh directly
                refreshing = refreshLoadListener?.canRefresh() ?: false
            }

            if (!refreshing && !loading
                    && loadEnabled && (loadView == null || autoLoadMore) && lastDy > 0
                    && scrollTarget?.canScrollVertically(1) == false) {
                // no load view or auto loading: pushing up at the bottom triggers loading directly
                loading = refreshLoadListener?.canLoadMore() ?: false
            }
        }

        // Cleared so that the next stop does not act on this gesture's direction.
        lastDy = 0
    }

    /**
     * Called before the nested scrolling child scrolls.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // Ancestors get the first share of the scroll; consumed[1] then holds what they took.
        dispatchNestedPreScroll(dx, dy, consumed, null, type)
        val unConsumedY = dy - consumed[1]

        if (CGApp.appInfo.isDebug) {
            Logger.debug(tag, "onNestedPreScroll, parentConsumed:${consumed[1]}, unConsumedY:$unConsumedY")
        }

        lastDy = unConsumedY

        scrollTarget?.run {
            // A pull down while the target is at its top reveals the header, but only during
            // touch, so a fling cannot pull it out. Example: unConsumedY -40, ancestors take -10,
            // scrollRefreshBy(-30) returns -30, and consumed[1] grows by -40.
            if (unConsumedY < 0) {
                if (type == ViewCompat.TYPE_TOUCH && !canScrollVertically(-1)) {
                    // 父布局先消费，剩余的去滑动
                    val parentConsumed = intArrayOf(0, 0)
                    dispatchNestedScrollWithOffset(0, 0, dx, unConsumedY, null, type, parentConsumed)
                    val yConsumed = parentConsumed[1] + scrollRefreshBy(unConsumedY - parentConsumed[1])
                    consumed[1] += yConsumed
                    if (CGApp.appInfo.isDebug) {
                        Logger.debug(tag, "scroll refresh, consumed ${consumed[1]}")
                    }
                    return@run
                }

                // A pull down while the footer is out retracts the footer before the target gets
                // to scroll.
                if (isLoadOverscrolled()) {
                    val yConsumed = scrollLoadBy(unConsumedY)
                    consumed[1] += yConsumed
                    if (CGApp.appInfo.isDebug) {
                        Logger.debug(tag, "scroll load back, consumed ${consumed[1]}")
                    }
                }
            }

            if (unConsumedY > 0) {
                // A push up reveals the footer during touch, or during a fling as well when
                // autoLoadMore is set.
                if (type == ViewCompat.TYPE_TOUCH || autoLoadMore) {
                    if (!canScrollVertically(1)) {
                        // 父布局先消费，剩余的去滑动
                        val parentConsumed = intArrayOf(0, 0)
                        dispatchNestedScrollWithOffset(0, 0, dx, unConsumedY, null, type, parentConsumed)
                        val yConsumed = parentConsumed[1] +
                                scrollLoadBy(unConsumedY - parentConsumed[1])
                        consumed[1] += yConsumed
                        if (CGApp.appInfo.isDebug) {
                            Logger.debug(tag, "scroll load, consumed ${consumed[1]}")
                        }
                        return@run
                    }
                }

                // A push up while the header is out retracts the header first.
                if (isRefreshOverscrolled()) {
                    val yConsumed = scrollRefreshBy(unConsumedY)
                    consumed[1] += yConsumed
                    if (CGApp.appInfo.isDebug) {
                        Logger.debug(tag, "scroll refresh back, consumed ${consumed[1]}")
                    }
                }
            }
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int,
            dyUnconsumed: Int, type: Int, consumed: IntArray) {
        dispatchNestedScrollWithOffset(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null,
                type, consumed)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int,
            dyUnconsumed: Int, type: Int) {
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null, type)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    /**
     * Both sides are hidden after the animation, but a GONE view is left GONE so the disabled
     * state holds.
     */
    override fun onAnimationEnd(animation: Animator) {
        Logger.info(tag, "onAnimationEnd")

        if (isRefreshViewVisible()) {
            refreshView?.visibility = View.INVISIBLE
        }

        if (isLoadViewVisible()) {
            loadView?.visibility = View.INVISIBLE
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        if (animation === animator) {
            animStartY = scrollY
        }
    }

    /**
     * The first frame, at value 1, is skipped because scrollY already equals animStartY. Example:
     * animStartY -150 at value 0.5 gives scrollTo -75, and value 0 ends at 0.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (animation === animator) {
            // 0 ~ 1
            val animatedValue = animation.animatedValue as Float
            if (animatedValue != 1f) {
                scrollTo(0, (animStartY * animatedValue).toInt())
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The animator is stopped here so that no frame scrolls the layout after it leaves the
        // window.
        animator.cancel()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // The target is looked up only once. Weight 1 makes it fill the space left between the
        // header and the footer; the cast needs LinearLayout params.
        if (targetViewId > 0 && scrollTarget == null) {
            scrollTarget = findViewById(targetViewId)
            (scrollTarget?.layoutParams as LayoutParams).run {
                this.height = LayoutParams.WRAP_CONTENT
                weight = 1f
                scrollTarget?.layoutParams = this
            }
        }

        // The header's height is read on its first layout while it is not GONE. Its negative top
        // margin hides it above the top edge, so a scrollY of -refreshHeight shows it in full.
        // Example: height 150 gives topMargin -150.
        if (refreshHeight == 0 && isRefreshViewVisible()) {
            refreshView?.run {
                refreshHeight = height
                Logger.debug(tag, "onLayout refreshHeight $refreshHeight")
                (layoutParams as LayoutParams).run {
                    topMargin = -refreshHeight
                    refreshView?.layoutParams = this
                }
            }
        }

        // The same for the footer: a bottomMargin of -loadHeight hides it below the bottom edge
        // until scrollY reaches loadHeight.
        if (loadHeight == 0 && isLoadViewVisible()) {
            loadView?.run {
                loadHeight = height
                Logger.debug(tag, "onLayout loadHeight $loadHeight")
                (layoutParams as LayoutParams).run {
                    bottomMargin = -loadHeight
                    loadView?.layoutParams = this
                }
            }
        }
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float,
            consumed: Boolean): Boolean {
        return dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        return dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH)
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean {
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH)
    }

    override fun onStopNestedScroll(target: View) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH)
    }

    /**
     * The same axes are also started upward as a child. Only vertical scrolls are accepted.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        Logger.info(tag, "onStartNestedScroll $axes")
        startNestedScroll(axes, type)
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    /**
     * loading is cleared first. With delay, the shared animator eases scrollY back unless it is
     * already running. Without it, end() jumps the animator to 0, which scrolls the layout back at
     * once, and then the target itself is scrolled down by loadHeight.
     */
    fun onLoadEnd(delay: Boolean) {
        Logger.info(tag, "onLoadEnd $delay")
        loading = false
        if (isLoadOverscrolled()) {
            if (delay) {
                if (!animator.isStarted) {
                    animator.start()
                }
            } else {
                animator.end()
                scrollTarget?.scrollBy(0, loadHeight)
            }
        }
    }

    /**
     * Mirrors onLoadEnd for the header; without delay, the target is scrolled by -refreshHeight
     * after the jump back.
     */
    fun onRefreshEnd(delay: Boolean) {
        Logger.info(tag, "onRefreshEnd $delay")
        refreshing = false
        if (isRefreshOverscrolled()) {
            if (delay) {
                if (!animator.isStarted) {
                    animator.start()
                }
            } else {
                animator.end()
                scrollTarget?.scrollBy(0, -refreshHeight)
            }
        }
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        return nestedScrollingChildHelper.startNestedScroll(axes, type)
    }

    /**
     * From [NestedScrollingChild]
     * @param axes axes
     */
    override fun startNestedScroll(axes: Int): Boolean {
        return startNestedScroll(axes, ViewCompat.TYPE_TOUCH)
    }

    /**
     * From [NestedScrollingChild].
     */
    override fun stopNestedScroll() {
        stopNestedScroll(ViewCompat.TYPE_TOUCH)
    }

    /**
     * Implement this interface and set [refreshLoadListener] to RefreshLoadLayout to get notified when
     * it attempt to begin refreshing or loading more data.
     */
    interface RefreshLoadListener {
        /**
         * Returning true leaves the layout in the refreshing state until onRefreshEnd; returning
         * false makes it retract the header at once.
         */
        fun canRefresh(): Boolean
        fun canLoadMore(): Boolean
    }

    /**
     * Consulted instead of RefreshLoadListener only when the header or footer is exactly fully
     * shown at the end of the gesture.
     */
    interface RefreshLoadFullyListener {
        fun canRefreshFully(): Boolean
        fun canLoadMoreFully(): Boolean
    }
}
