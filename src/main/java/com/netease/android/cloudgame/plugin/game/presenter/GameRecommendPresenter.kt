/*
 * Pages recommendation entries for one category into a RecyclerView hosted by a refresh/load
 * layout. onAttach configures the list, the shared view pool, error retry, the load-more listener
 * and the footer view, and then calls loadFirstPage. Reaching the end of the list makes
 * canLoadMore call loadNextPage. Both paths share the loading guard and the page counter, and each
 * captures requestSeq when it sends, so responses to requests sent before a detach are dropped.
 * When a response says there are no more pages, load-more is disabled and the footer is appended.
 * onDetach removes the adapter and the decoration, bumps requestSeq and clears loading.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding5.RefreshListBinding
import app.ids.LayoutIds
import app.ids.ViewIds
import logging.Logger
import app.recommend.RecommendationInfo
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.commonui.view.StateLayout
import com.netease.android.cloudgame.plugin.game.adapter.recommend.GameRecommendAdapter
import com.netease.android.cloudgame.plugin.game.model.GameRecommendResp
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.maxPointValue
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import kotlin.math.max

class GameRecommendPresenter(
    private val category: String,
    lifecycleOwner: LifecycleOwner,
    private val binding: RefreshListBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root) {
    private val logTag = "GameRecommendPresenter"

    /**
     * This is the index of the next page to request. loadFirstPage resets it to 0 and each
     * successful page adds one, so after the first page it is 1. Errors leave it unchanged, so the
     * next attempt asks for the same page again.
     */
    private var page = 0
    /**
     * One in-flight guard shared by first-page and next-page requests. Current callbacks clear it
     * before the attach check, and onDetach clears it so a detached presenter is not left locked.
     */
    private var loading = false

    /**
     * Bumped on detach so callbacks of requests started before it are ignored.
     */
    private var requestSeq = 0

    /**
     * A single instance lets onDetach remove exactly the decoration added in onAttach. Adding a
     * new one on each attach would stack the offsets.
     */
    private val itemSpacing = ItemSpacingDecoration()

    /**
     * Set in onAttach. While it is null, addFooter only disables loading.
     */
    private var footerView: View? = null

    private fun onFirstPageError(code: Int, msg: String?) {
        loading = false
        if (!isAttached()) {
            return
        }
        // Ends the load indicator; the false value is passed the same way on every path in this
        // class.
        binding.refreshLayout.onLoadEnd(false)
        binding.stateLayout.showError()
    }

    private fun loadNextPage() {
        Logger.d(logTag, "load next page, isLoading $loading, cur page $page")
        if (loading) {
            return
        }
        loading = true
        val gameService = ServiceLocator.get("game", GameService::class.java)
        // The sequence is snapshotted at send time. For example, the request is sent with seq 0,
        // onDetach raises requestSeq to 1, and the late callback sees 0 != 1 and does nothing.
        val seq = requestSeq
        gameService.requestMainRecommendations(page, category, {
            if (seq == requestSeq) onNextPageLoaded(it)
        }, { code, msg ->
            if (seq == requestSeq) onNextPageError(code, msg)
        })
    }

    private fun onNextPageLoaded(resp: GameRecommendResp) {
        loading = false
        if (!isAttached()) {
            return
        }
        showRecommendList(resp.recommendList)
        binding.refreshLayout.onLoadEnd(false)
        page++
        if (!resp.hasMore) {
            addFooter()
        }
    }

    private fun onNextPageError(code: Int, msg: String?) {
        loading = false
        if (!isAttached()) {
            return
        }
        binding.refreshLayout.onLoadEnd(false)
    }

    /**
     * Gives every item 4dp above and 20dp below it, so two neighbouring items end up 24dp apart.
     */
    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            outRect.set(0, dpToPx(4), 0, dpToPx(20))
        }
    }

    private fun addFooter() {
        // Load-more is disabled first, so canLoadMore is not asked again once the last page has
        // arrived.
        binding.refreshLayout.setLoadEnabled(false)
        footerView?.let {
            (binding.list.adapter as GameRecommendAdapter).addFooter(it)
        }
    }

    private fun showRecommendList(games: List<RecommendationInfo>) {
        val adapter = binding.list.adapter as GameRecommendAdapter
        // Only supported entries are appended. The log shows both sizes, so any dropped entries
        // can be seen.
        val filtered = GameRecommendAdapter.filterSupported(games)
        Logger.d(logTag, "load recommend game size ${games.size}, filter list size ${filtered.size}")
        // Items are appended at the end, so successive pages accumulate in order.
        adapter.addItemsLast(filtered)
    }

    private fun loadFirstPage() {
        Logger.d(logTag, "load first page, isLoading $loading")
        if (loading) {
            return
        }
        loading = true
        // Page 0 is requested, and onFirstPageLoaded then moves page to 1 for the first load-more.
        page = 0
        binding.stateLayout.showLoading()
        val gameService = ServiceLocator.get("game", GameService::class.java)
        val seq = requestSeq
        gameService.requestMainRecommendations(page , category, {
            if (seq == requestSeq) onFirstPageLoaded(it)
        }, { code, msg ->
            if (seq == requestSeq) onFirstPageError(code, msg)
        })
    }

    private fun onFirstPageLoaded(resp: GameRecommendResp) {
        loading = false
        if (!isAttached()) {
            return
        }
        // The content state is shown before the items are added, so the list becomes visible as it
        // fills.
        binding.stateLayout.showContent()
        showRecommendList(resp.recommendList)
        page++
        if (!resp.hasMore) {
            addFooter()
        }
    }

    override fun onAttach() {
        super.onAttach()
        binding.list.itemAnimator = null
        binding.list.setHasFixedSize(true)
        binding.list.setItemViewCacheSize(10)
        binding.list.addItemDecoration(itemSpacing)
        val screenSize = ScreenUtils.getScreenSize()
        // The extra layout space below is never less than this screen measure, so the layout
        // manager prepares items beyond the visible area ahead of scrolling.
        val minWidth = screenSize.maxPointValue()
        binding.list.layoutManager = object : LinearLayoutManager(context) {
            override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
                val width = super.getExtraLayoutSpace(state)
                return max(width, minWidth)
            }
        }
        binding.list.adapter = GameRecommendAdapter(context, category)
        // The pool lives in the companion object, so every presenter instance shares it and can
        // reuse views across lists.
        binding.list.setRecycledViewPool(viewPool)
        binding.list.scrollToPosition(0)

        binding.stateLayout.getStateView(StateLayout.State.ERROR)?.let { v ->
            v.visibility = View.GONE
            v.findViewById<View>(ViewIds.errorRetry)!!
                .setDebouncedClickListener {
                    // Retry restarts from page 0 through the same loading guard.
                    loadFirstPage()
                }
        }
        binding.refreshLayout.setRefreshEnabled(false)
        binding.refreshLayout.setLoadEnabled(true)
        binding.refreshLayout.setLoadView(RefreshLoadingView(context))
        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun canRefresh(): Boolean { return false }
            // Returns false while any request is in flight. Otherwise it starts the next page and
            // returns true.
            override fun canLoadMore(): Boolean {
                if (loading) {
                    return false
                }
                loadNextPage()
                return true
            }
        })

        val inflater = LayoutInflater.from(context)
        // The list is passed as the parent only for layout params and is not attached. The view is
        // kept until addFooter needs it.
        val footer = inflater.inflate(LayoutIds.recommendFooter, binding.list, false)

        footer.findViewById<View>(ViewIds.footerEntry)!!
            .setDebouncedClickListener {
                LinkOpener.open(footer.context, "cloudgaming://topage?path=" + LinkOpener.Target.pagePath())
            }
        footerView = footer

        // Called last, so the retry handler, load listener and footer are all in place before any
        // response arrives.
        loadFirstPage()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the adapter discards the loaded items. The next onAttach installs a new adapter
        // and starts again from the first page.
        binding.list.adapter = null
        binding.list.removeItemDecoration(itemSpacing)
        // Invalidates the callbacks still in flight. Clearing loading lets a later attach start
        // loading right away.
        requestSeq++
        loading = false
    }

    fun getBinding(): RefreshListBinding = binding

    companion object {
        /**
         * Seven view types keep up to 3 recycled views each and two types keep 1 each. Any other
         * type uses the pool's default limit.
         */
        private val viewPool = RecyclerView.RecycledViewPool().apply {
            val models3 = intArrayOf(
                GameRecommendAdapter.ViewType.MODEL1.ordinal,
                GameRecommendAdapter.ViewType.MODEL2.ordinal,
                GameRecommendAdapter.ViewType.MODEL3.ordinal,
                GameRecommendAdapter.ViewType.MODEL4.ordinal,
                GameRecommendAdapter.ViewType.MODEL5.ordinal,
                GameRecommendAdapter.ViewType.MODEL6.ordinal,
                GameRecommendAdapter.ViewType.MODEL7.ordinal
            )
            models3.forEach {
                setMaxRecycledViews(it, 3)
            }
            val models1 = arrayOf(
                GameRecommendAdapter.ViewType.MODEL12,
                GameRecommendAdapter.ViewType.MODEL15
            )
            models1.forEach {
                setMaxRecycledViews(it.ordinal, 1)
            }
        }
    }
}
