/*
 * Wraps a RecyclerView in a vertical LinearLayout with an optional refresh header above it and
 * load footer below it. Both are revealed by scrolling this layout itself past the list's edges.
 * The layout is a nested-scrolling parent of the list and a nested-scrolling child of its own
 * parent. In onNestedPreScroll each touch scroll is first offered to the outer parent; once the
 * list cannot scroll further, the rest moves the header (negative scrollY) or the footer (positive
 * scrollY). When the gesture stops, onStopNestedScroll asks the RefreshLoadListener to act, and
 * the caller must later call finishRefresh or finishLoad to clear the busy flag and bounce back to
 * scrollY 0.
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
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.R
import logging.Logger

/**
 * The refreshing and loading flags block new triggers until finishRefresh or finishLoad runs, and
 * they are set from the listener's return value.
 */
class RecyclerRefreshLoadLayout : LinearLayout, NestedScrollingParent2, NestedScrollingChild2, ValueAnimator.AnimatorUpdateListener,
    Animator.AnimatorListener{
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    /**
     * With no primary constructor, the property initializers below run after super and before this
     * body, so bounceAnimator and both helpers already exist here.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        orientation = VERTICAL
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RecyclerRefreshLoadLayout, defStyle, 0)
        val n = typedArray.indexCount
        for (i in 0 until n) {
            val attr = typedArray.getIndex(i)
            when (attr) {
                // target_id names the list, which is looked up in onLayout; without it
                // recyclerView stays null and no pull is ever triggered.
                R.styleable.RecyclerRefreshLoadLayout_target_id -> recyclerViewId = typedArray.getResourceId(attr, 0)
            }
        }
        typedArray.recycle()

        setupAnimator()
        ViewCompat.setNestedScrollingEnabled(this, true)
        // The child helper mirrors the flag just set, so dispatches to the outer parent are
        // active.
        childHelper.setNestedScrollingEnabled(isNestedScrollingEnabled)
    }

    private var refreshView: View? = null
    private var loadView: View? = null
    /**
     * Set in onLayout, where 0 means not measured yet; until then the clamps in scrollRefreshView
     * and scrollLoadView allow no movement.
     */
    private var refreshHeight: Int = 0
    private var loadHeight: Int = 0
    private var recyclerView: RecyclerView? = null
    /**
     * scrollY captured when the bounce starts; each animation frame scales it toward 0.
     */
    private var animStartScrollY = 0

    /**
     * Unconsumed dy of the latest pre-scroll. Its sign tells onStopNestedScroll which edge was
     * pulled when no header or footer view is set.
     */
    private var lastDy = 0
    private var refreshing = false
    private var loading = false
    private var refreshLoadListener: RefreshLoadListener? = null

    private val TAG = "RecyclerRefreshLoadLayout"

    private var refreshEnabled: Boolean = true
    private var loadEnabled: Boolean = true

    /**
     * Runs from 1 to 0 over 300 ms, and onAnimationUpdate multiplies the value by
     * animStartScrollY.
     */
    private val bounceAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(300L)
    private val parentHelper = NestedScrollingParentHelper(this)
    private val childHelper = NestedScrollingChildHelper(this)

    private var recyclerViewId: Int = 0

    /**
     * Scrolls within [0, loadHeight] and returns the amount moved. With scrollY 40, loadHeight 60
     * and dy 30 the target is 70 > 60, so it scrolls and returns 20. With a null or GONE footer
     * nothing scrolls, and dy comes back unchanged for the caller to add to consumed.
     */
    private fun scrollLoadView(dy: Int): Int {
        var consume = dy

        if (isLoadVisible()){
            val willScrollY = consume + scrollY
            when{
                willScrollY < 0 -> consume = -scrollY
                willScrollY > loadHeight ->consume = loadHeight - scrollY
            }
            if (consume != 0){
                loadView?.visibility = VISIBLE
                scrollBy(0, consume)
            }
        }
        return consume
    }

    /**
     * Scrolls within [-refreshHeight, 0]. With scrollY -30, refreshHeight 100 and dy -90 the
     * target is -120, so it scrolls -70 to reach -100; dy 50 from -30 would pass 0, so it scrolls
     * 30. A null or GONE header returns dy unscrolled.
     */
    private fun scrollRefreshView(dy: Int): Int{
        var consume = dy
        if (isRefreshVisible()) {
            val willScrollY = consume + scrollY
            if (willScrollY > 0){
                consume = -scrollY
            }else if(willScrollY < -refreshHeight){
                consume = -(scrollY + refreshHeight)
            }
            if (consume != 0){
                refreshView?.visibility = VISIBLE
                scrollBy(0, consume)
            }
        }
        return consume
    }

    /**
     * INVISIBLE still counts as visible; only GONE or null turns off pulling at that edge.
     */
    private fun isLoadVisible() = loadView?.let { it.visibility != GONE } ?: false

    private fun isRefreshVisible() = refreshView?.let { it.visibility != GONE } ?: false

    private fun setupAnimator(){
        bounceAnimator.addUpdateListener(this)
        bounceAnimator.addListener(this)
    }

    private fun shouldTriggerLoad(): Boolean{
        return isLoadVisible() && scrollY > 0
    }

    private fun shouldTriggerRefresh(): Boolean{
        return isRefreshVisible() && scrollY < 0
    }

    fun setRefreshLoadListener(listener: RefreshLoadListener){
        refreshLoadListener = listener
    }

    /**
     * The old footer is removed and the new one appended after the list. It starts INVISIBLE so it
     * still gets a height, and loadHeight 0 makes onLayout measure it and set its negative margin.
     */
    fun setLoadView(view: View?){
        loadView?.apply {
            removeView(this)
        }
        loadView = view
        loadHeight = 0
        if (view != null){
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * Index 0 puts the header above the list, with the same re-measure via refreshHeight 0.
     */
    fun setRefreshView(view: View?){
        refreshView?.apply {
            removeView(this)
        }
        refreshView = view
        refreshHeight = 0
        if (view != null) {
            addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            view.visibility = View.INVISIBLE
        }
    }

    override fun stopNestedScroll(type: Int) {
        childHelper.stopNestedScroll(type)
    }

    /**
     * Reports scrollable if either this layout or the wrapped list can scroll in that direction.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        return super.canScrollVertically(direction) || (recyclerView?.canScrollVertically(direction) ?: false)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, 0)
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean {
        return dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0)
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int): Boolean {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)
    }

    override fun hasNestedScrollingParent(type: Int): Boolean {
        return childHelper.hasNestedScrollingParent(type)
    }

    override fun hasNestedScrollingParent(): Boolean {
        return hasNestedScrollingParent(0)
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        return parentHelper.onNestedScrollAccepted(child, target, axes , type)
    }

    /**
     * This layout's own nested scroll with the outer parent is stopped before the parent-side
     * state is cleared.
     */
    override fun onStopNestedScroll(target: View, type: Int) {
        stopNestedScroll(type)
        parentHelper.onStopNestedScroll(target, type)
        Logger.info(TAG, "onStopNestedScroll, lastDy $lastDy, type $type, isRefreshing $refreshing, isLoading $loading, target $target")
        // Nothing is triggered until onLayout has found the list.
        recyclerView?.let {rv->
            if(!refreshing && !loading){
                if (refreshEnabled) {
                    // The refresh and load branches exclude each other, because one needs scrollY
                    // < 0 and the other scrollY > 0.
                    if (shouldTriggerRefresh()) {
                        // A null listener or a false return means not started, and
                        // finishRefresh(false) then snaps the header shut.
                        refreshing = refreshLoadListener?.refresh() ?: false
                        if (!refreshing) {
                            finishRefresh(false)
                        }
                    } else {
                        // A gesture that ends without the header pulled just hides it.
                        refreshView?.visibility = INVISIBLE
                    }
                }
                if (loadEnabled) {
                    if (shouldTriggerLoad()) {
                        loading = refreshLoadListener?.loadMore() ?: false
                        if (!loading) {
                            finishLoad(false)
                        }
                    } else {
                        loadView?.visibility = INVISIBLE
                    }
                }
            }

            // Covers a missing header or footer: if the last move pushed toward an edge the list
            // can no longer pass, the action is triggered directly with nothing to animate, and a
            // false result leaves the flag cleared.
            if (!refreshing && !loading){
                if (refreshEnabled && refreshView == null && lastDy < 0 && !rv.canScrollVertically(-1)){
                    refreshing = refreshLoadListener?.refresh() ?: false
                }
                if (loadEnabled && loadView == null && lastDy > 0 && !rv.canScrollVertically(1)){
                    loading = refreshLoadListener?.loadMore() ?: false
                }
            }
        }
        // Cleared so a later stop with no pre-scroll does not reuse this direction.
        lastDy = 0 // 重置
    }

    // parent 滑动前
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // The outer parent gets first claim; consumed[1] then holds its share and only the rest is
        // handled here.
        dispatchNestedPreScroll(dx, dy, consumed, null, type)

        var unConsumedY = dy - consumed[1]
        if (CGApp.appInfo.isDebug){
            Logger.debug(TAG, "onNestedPreScroll, parentConsumed:${consumed[1]}, unConsumedY:$unConsumedY")
        }
        lastDy = unConsumedY

        recyclerView?.let {rv->
            if (unConsumedY < 0 && type == 0){ // 手指向下
                if (!rv.canScrollVertically(-1)){
                    val selfConsumed = IntArray(2)
                    // The outer parent takes part of the overscroll before the header. With
                    // unConsumedY -40, the parent taking -10 and header room of -20,
                    // refreshOffsetY is -20 and consumed grows by -30.
                    childHelper.dispatchNestedScroll(0, 0, dx, unConsumedY, null, type, selfConsumed)
                    // 刷新头
                    val refreshOffsetY = scrollRefreshView(unConsumedY - selfConsumed[1])
                    consumed[1] = consumed[1] + selfConsumed[1] + refreshOffsetY

                    if (CGApp.appInfo.isDebug) {
                        Logger.debug(TAG, "scroll refresh, consumed ${consumed[1]}")
                    }
                    // What the header could not take is offered to the outer parent again as
                    // unconsumed scroll.
                    dispatchNestedScroll(0, refreshOffsetY, dx, unConsumedY - selfConsumed[1] - refreshOffsetY, null, type)
                }
            }
            if (unConsumedY > 0 && type == 0){ // 手指向上
                if (scrollY < 0) {
                    // A partly pulled header retracts before the list scrolls.
                    val refreshOffsetY = scrollRefreshView(unConsumedY)
                    // With unConsumedY 50 and scrollY -30, the header retracts 30, counts it as
                    // consumed and leaves 20 for the footer check below.
                    consumed[1] = consumed[1] + refreshOffsetY
                    unConsumedY -= refreshOffsetY
                }
                // The footer is pulled only at the list bottom, using the same two-step hand-off
                // to the outer parent as the header branch.
                if (unConsumedY > 0 && !rv.canScrollVertically(1)){
                    val selfConsumed = IntArray(2)
                    childHelper.dispatchNestedScroll(0, 0, dx, unConsumedY, null, type, selfConsumed)
                    // 加载节
                    val loadOffsetY = scrollLoadView(unConsumedY - selfConsumed[1])
                    consumed[1] = consumed[1] + selfConsumed[1] + loadOffsetY

                    if (CGApp.appInfo.isDebug) {
                        Logger.debug(TAG, "scroll load, consumed ${consumed[1]}")
                    }
                    dispatchNestedScroll(0, loadOffsetY, dx, unConsumedY - selfConsumed[1] - loadOffsetY, null, type)
                }
            }
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        // The list's leftover post-scroll distance passes straight up to the outer parent.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null, type)
    }

    /**
     * Hides header and footer once the bounce brings scrollY back to 0, including after end() in
     * the failure paths.
     */
    override fun onAnimationEnd(animation: Animator) {
        Logger.info(TAG, "onAnimationEnd")
        if (isRefreshVisible()) {
            refreshView?.visibility = INVISIBLE
        }
        if (isLoadVisible()){
            loadView?.visibility = INVISIBLE
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        if (animation == bounceAnimator) {
            // Records the distance to bounce back from.
            animStartScrollY = scrollY
        }
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (animation == bounceAnimator) {
            val v = animation.animatedValue as Float
            // The first frame at 1 is skipped. From scrollY -100, value 0.5 scrolls to -50 and
            // value 0 to 0.
            if (v != 1f) {
                scrollTo(0, (v * animStartScrollY).toInt())
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops further frames from scrolling a detached view.
        bounceAnimator.cancel()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Runs once, for a positive id when no list is set yet. The list gets WRAP_CONTENT height
        // with weight 1, so in this vertical layout it takes the space left beside header and
        // footer.
        if (recyclerViewId > 0 && recyclerView == null) {
            recyclerView = findViewById(recyclerViewId)
            recyclerView!!.let {
                it.layoutParams.apply {
                    (this as LayoutParams).height = LayoutParams.WRAP_CONTENT
                    this.weight = 1.0f
                }.let { lp ->
                    it.layoutParams = lp
                }
            }
        }
        // Measured on the first layout where the header is not GONE. The negative top margin of
        // its own height lifts it above the top edge, hidden at scrollY 0 and fully shown at
        // -refreshHeight.
        if (refreshHeight == 0 && isRefreshVisible()) {
            refreshView?.apply {
                refreshHeight = height
                Logger.debug(TAG, "onLayout refreshHeight $refreshHeight")
                layoutParams = (layoutParams as LayoutParams).apply {
                    topMargin = -refreshHeight
                }
            }
        }
        // Same for the footer, pushed below the bottom edge by a negative bottom margin.
        if (loadHeight == 0 && isLoadVisible()){
            loadView?.apply {
                loadHeight = height
                Logger.debug(TAG, "onLayout loadHeight $loadHeight")
                layoutParams = (layoutParams as LayoutParams).apply {
                    bottomMargin = -loadHeight
                }
            }
        }
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        return dispatchNestedPreFling(velocityX, velocityY)
    }

    // parent 滑动前的预览
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        onNestedPreScroll(target, dx, dy, consumed, 0)
    }

    // parent 滑动后
    // 事件回传
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0)
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        onNestedScrollAccepted(child, target, axes, 0)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean {
        return onStartNestedScroll(child, target, axes, 0)
    }

    // 停止嵌套滚动
    override fun onStopNestedScroll(target: View) {
        onStopNestedScroll(target, 0)
    }

    // 接受 parent
    // 设置支持滚动的方向
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Starts this view's own nested scroll with the outer parent on the same axes, then
        // accepts only vertical scrolls from the list.
        Logger.info(TAG, "onStartNestedScroll $axes")
        startNestedScroll(axes, type)
        return (axes and View.SCROLL_AXIS_VERTICAL) != 0
    }

    /**
     * Clears the busy flag, then acts only if the footer is still pulled. On success it bounces
     * back over 300 ms; the isStarted guard keeps a running bounce from resetting
     * animStartScrollY. On failure it ends the animator at once, which sets scrollY 0 and hides
     * the views, and scrolls the list by loadHeight.
     */
    fun finishLoad(success: Boolean = true){
        Logger.info(TAG, "onLoadEnd $success")
        loading = false
        if (shouldTriggerLoad()){
            if (success) {
                if (!bounceAnimator.isStarted) {
                    bounceAnimator.start()
                }
            }else{
                bounceAnimator.end()
                recyclerView?.scrollBy(0, loadHeight)
            }
        }
    }


    override fun startNestedScroll(axes: Int): Boolean {
        return startNestedScroll(axes, 0)
    }

    override fun stopNestedScroll() {
        stopNestedScroll(0)
    }

    /**
     * Mirror of finishLoad for the header; on failure the list is scrolled by -refreshHeight.
     */
    fun finishRefresh(success: Boolean = true) {
        Logger.info(TAG, "onRefreshEnd $success")
        refreshing = false
        if (shouldTriggerRefresh()) {
            if (success) {
                if (!bounceAnimator.isStarted) {
                    bounceAnimator.start()
                }
            } else {
                bounceAnimator.end()
                recyclerView?.scrollBy(0, -refreshHeight)
            }
        }
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        return childHelper.startNestedScroll(axes, type)
    }

    /**
     * Each callback returns true when the work started; the layout then stays pulled until the
     * matching finish call.
     */
    interface RefreshLoadListener {
        fun refresh(): Boolean
        fun loadMore(): Boolean
    }
}
