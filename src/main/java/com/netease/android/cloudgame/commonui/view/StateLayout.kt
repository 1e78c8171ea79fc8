/*
 * Keeps one child view per state inside a FrameLayout and shows only the view of the current
 * state, hiding the others. A StateInfo entry per state holds a layout resource, an optional
 * factory and the created view. Views are created lazily the first time a state is shown or
 * queried, and a factory takes precedence over a layout. Children declared in XML are registered
 * in onFinishInflate by id, and any unrecognised id counts as content. Loading, empty and error
 * get layouts from attributes with defaults, while NO_MORE and CUSTOM get nothing unless
 * configured.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import res.AvatarViewAttrs
import res.LayoutIds
import res.ViewIds

/**
 * 让子View根据特定状态显示或隐藏的辅助类。
 *
 * 数据加载导致的UI状态分为加载中、有数据、无数据、错误。
 */
class StateLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs) {

    enum class State {
        /* 内容区域 */
        CONTENT,
        /* 加载中 */
        LOADING,
        /* 空数据 */
        EMPTY,
        /* 错误 */
        ERROR,
        /* 列表底部没有更多 */
        NO_MORE,
        /* 自定义 */
        CUSTOM
    }

    class StateInfo {
        /**
         * -1 means no layout, because only values above 0 are inflated.
         */
        var layoutRes: Int = -1
        var viewFactory: ((StateLayout) -> View)? = null
        var view: View? = null
    }

    /**
     * Filled on demand by getStateInfo, with at most one entry per state.
     */
    private val stateInfos = HashMap<State, StateInfo>()
    /**
     * Starts as CONTENT, matching onFinishInflate, which leaves only content children visible.
     */
    private var state = State.CONTENT

    init {
        val arr = context.obtainStyledAttributes(attrs, AvatarViewAttrs.STATE_LAYOUT)
        setLayoutRes(
            State.LOADING, arr.getResourceId(AvatarViewAttrs.STATE_LAYOUT_LOADING_LAYOUT, LayoutIds.LAYOUT_STATE_LOADING)
        )
        setLayoutRes(
            State.EMPTY, arr.getResourceId(AvatarViewAttrs.STATE_LAYOUT_EMPTY_LAYOUT, LayoutIds.LAYOUT_STATE_EMPTY)
        )
        setLayoutRes(
            State.ERROR, arr.getResourceId(AvatarViewAttrs.STATE_LAYOUT_ERROR_LAYOUT, LayoutIds.LAYOUT_STATE_ERROR)
        )
        arr.recycle()
    }

    fun setLayoutRes(state: State, layoutRes: Int) {
        // Non-positive ids are ignored, so the previous layout stays. A layout set after the
        // state's view already exists has no effect, because that view is cached.
        if (layoutRes <= 0) {
            return
        }
        val option = getStateInfo(state)
        option.layoutRes = layoutRes
    }

    /**
     * Like setLayoutRes, this only matters before the state's view is first created.
     */
    fun setViewFactory(state: State, factory: (StateLayout)->View) {
        val option = getStateInfo(state)
        option.viewFactory = factory
    }

    fun getStateView(state: State): View? {
        return ensureStateView(state).view
    }

    private fun ensureStateView(state: State): StateInfo {
        val option = getStateInfo(state)
        // The view is created once. Later layout or factory changes never replace it.
        if (option.view == null) {
            val viewFactory = option.viewFactory
            if (viewFactory != null) {
                // The factory's view is added as a child below, so the factory must not attach it
                // to a parent itself, or addView would throw.
                option.view = viewFactory(this)
            } else if (option.layoutRes > 0) {
                // attachToRoot is false so this layout's params are applied. The view is then
                // added explicitly so the visibility can be set first.
                option.view = LayoutInflater.from(context).inflate(
                    option.layoutRes, this, false
                )
            }
            option.view?.let {
                // Created views stay hidden unless they belong to the current state, so
                // getStateView never reveals a view by itself.
                if (state != this.state) it.visibility = View.GONE
                addView(it)
            }
        }
        return option
    }

    private fun getStateInfo(state: State): StateInfo {
        return stateInfos[state] ?: StateInfo().apply {
            stateInfos[state] = this
        }
    }

    fun showContent() {
        showState(State.CONTENT)
    }

    fun showEmpty() {
        showState(State.EMPTY)
    }

    fun showError(tips: String? = null) {
        showState(State.ERROR, tips)
    }

    fun showLoading() {
        showState(State.LOADING)
    }

    fun showNoMore() {
        showState(State.NO_MORE)
    }

    private fun showState(newState: State, tips: String? = null/*仅限错误*/) {
        // May create the old state's view as a side effect. With no content children, CONTENT has
        // no view and this is null.
        val oldView = getStateView(state)
        val newStateInfo = ensureStateView(newState)
        state = newState
        // Hiding before showing means calling with the current state leaves its view visible.
        // States without any view, such as NO_MORE without setup, leave nothing shown.
        oldView?.visibility = View.GONE
        newStateInfo.view?.visibility = View.VISIBLE
        // Tips are only written into a TextView with the state-message id, and only showError
        // passes them.
        tips?.let { t ->
            newStateInfo.view?.findViewById<TextView>(ViewIds.VIEW_ID_STATE_MESSAGE)?.let {
                it.text = t
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val childView = getChildAt(i) ?: continue
            // Every child with another id maps to CONTENT. Each one overwrites the previous
            // registration, so only the last such child is tracked and toggled by showState.
            val state = when (childView.id) {
                ViewIds.VIEW_ID_LOADING_VIEW -> {
                    State.LOADING
                }
                ViewIds.VIEW_ID_ERROR_VIEW -> {
                    State.ERROR
                }
                else -> {
                    State.CONTENT
                }
            }
            // In the layout editor visibility is left alone, so all children appear in the
            // preview.
            if (!isInEditMode) {
                childView.visibility = if (state == State.CONTENT) View.VISIBLE else View.GONE
            }
            getStateInfo(state).let {
                // A registered XML child takes precedence over the default layout, because
                // ensureStateView only builds a view when none exists.
                it.view = childView
            }
        }
    }
}
