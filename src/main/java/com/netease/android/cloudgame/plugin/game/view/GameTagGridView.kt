/*
 * Shows a list of string tags as chips that wrap across rows, drawing tag views from a
 * RecycledViewPool held by a GamePoolViewModel so grids in the same activity can reuse each
 * other's views. Construction resolves that view model through the companion lookup, then installs
 * the pool, padding, spacing and a wrapping FlexboxLayoutManager. setTagList feeds the adapter and
 * hides the view when there is nothing to show. Touch and hover handling stay off unless canScroll
 * is set.
 */
package com.netease.android.cloudgame.plugin.game.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import app.ids.MiscIds
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.SpacingItemDecoration
import com.netease.android.cloudgame.plugin.game.adapter.StringListAdapter
import com.netease.android.cloudgame.plugin.game.viewmodel.GamePoolViewModel
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.findLifecycleOwner
import kotlin.LazyThreadSafetyMode
import kotlin.collections.emptyList

/**
 * 游戏标签
 */
class GameTagGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = MiscIds.gameTagGridViewStyle,
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * While false, touch and hover handling below return false, so the grid never scrolls itself
     * and the events are left to its parents.
     */
    var canScroll = false

    /**
     * The activity's own factory is used when it provides one; otherwise the application-wide
     * AndroidViewModelFactory is used. Without an activity, each call gets a fresh ViewModelStore
     * and so a new model whose pool is not shared.
     */
    companion object {
        // Resolves the view model from the owner of the view and binds it to the view's lifecycle
        private val gamePoolViewModelOf = { view: View ->
            val owner = view.findFragmentActivity()
            val store = view.findFragmentActivity()?.viewModelStore ?: ViewModelStore()
            val factory = (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: ViewModelProvider.AndroidViewModelFactory.getInstance(
                    CGApp.getApplication()
                )
            ViewModelProvider(
                store,
                factory
            ).get(GamePoolViewModel::class.java)
                .also {
                    // GamePoolViewModel is a DefaultLifecycleObserver, so this registration is
                    // what lets its onDestroy clear the pool.
                    if (it is LifecycleObserver) {
                        (view.findLifecycleOwner())?.lifecycle?.apply {
                            // Adding an observer to an already destroyed lifecycle is skipped, so
                            // the model is not registered on a dead owner.
                            if (currentState != Lifecycle.State.DESTROYED) {
                                addObserver(it)
                            }
                        }
                    }
                }
        }
    }

    override fun onInterceptHoverEvent(event: MotionEvent): Boolean {
        return canScroll && super.onInterceptHoverEvent(event)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return canScroll && super.onTouchEvent(event)
    }

    private val tagAdapter by lazy { StringListAdapter(context) }

    /**
     * First read happens inside init through gameTagPool, so the lookup runs while the view is
     * being constructed.
     */
    private val gamePoolViewModel: GamePoolViewModel by lazy(LazyThreadSafetyMode.NONE) {
        gamePoolViewModelOf(this@GameTagGridView)
    }
    private val gameTagPool: RecyclerView.RecycledViewPool by lazy {
        gamePoolViewModel.gameTagPool
    }

    init {
        setNestedScrollingEnabled(false)
        setRecycledViewPool(gameTagPool)

        // 3dp padding on every side plus 6dp gaps between tags keeps outer chips clear of the
        // view's edges.
        val tagDecor = dpToPx(3)
        setPadding(tagDecor, tagDecor, tagDecor, tagDecor)
        addItemDecoration(
            SpacingItemDecoration(
                horizontalSpacing = dpToPx(6),
                verticalSpacing = dpToPx(6)
            )
        )
        val manager = FlexboxLayoutManager(context, FlexDirection.ROW)
        // Row direction with WRAP starts a new line when a tag no longer fits, instead of
        // scrolling sideways.
        manager.setFlexWrap(FlexWrap.WRAP)
        layoutManager = manager
        adapter = tagAdapter
    }

    fun setTagList(tags: List<String>?) {
        // Null and empty lists both give GONE, but the adapter is still given an empty list so old
        // tags are not shown again later.
        visibility = if (tags != null && tags.isNotEmpty()) View.VISIBLE else View.GONE
        tagAdapter.setItems(tags ?: emptyList())
        // The whole list is rebound because the adapter gets no finer change information.
        tagAdapter.notifyDataSetChanged()
    }

}
