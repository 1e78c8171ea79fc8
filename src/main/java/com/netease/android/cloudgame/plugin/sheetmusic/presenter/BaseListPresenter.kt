/*
 * Base for pull-to-refresh, paged lists. onAttach builds the adapter from createAdapter(), wires
 * the RefreshLoadLayout to a RecyclerRefreshLoadStatePresenter, and registers views for the
 * first-page, empty, no-more and error states. Loads start from the refresh layout callbacks, the
 * error retry button or onPanelShow, and go through loadFirstPage/loadNextPage. Those set one
 * shared loading flag and call the state presenter, whose overrides call the subclass's
 * refreshData/loadMoreData. Subclasses answer through the four result callbacks, each of which
 * clears loading; until one of them is called, every later load request is dropped. Before
 * onAttach, statePresenter is null and load calls do nothing.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.removeAllItemDecorations
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.sheetmusic.binding.SheetmusicRefreshListBinding
import logging.Logger
import sheetmusic.LayoutIds
import sheetmusic.PluginIds
import sheetmusic.PluginStringRes
import app.toast.ToastUtils

/** 支持下拉刷新、分页加载的列表页基类，子类需实现 [loadMoreData]、[refreshData] 和 [createAdapter]，
 * 并调用 [onLoadMoreSuccess]/[onLoadError]/[onRefreshSuccess]/[onRefreshError] **/
abstract class BaseListPresenter<T>(
    lifecycleOwner: LifecycleOwner,
    val binding: SheetmusicRefreshListBinding
) : SheetMusicBasePresenter(lifecycleOwner, binding.root), LifecycleListener {

    /**
     * Fixed at 10; the private setter means subclasses can read it, for example as a request page
     * length, but cannot change it.
     */
    var pageSize = 10
        private set
    /**
     * Reset to 0 on every first-page load and never advanced here, so subclasses that page by it
     * must increment it themselves.
     */
    var currentPage = 0
    /**
     * A single in-flight guard shared by refresh and load-more; only onLoadMoreSuccess,
     * onLoadError, onRefreshSuccess and onRefreshError clear it.
     */
    private var loading = false
    private var statePresenter: RecyclerRefreshLoadStatePresenter<T>? = null
    private lateinit var adapter: HeaderFooterRecyclerAdapter<*, T>

    /** 业务层重写，调用 [onLoadMoreSuccess] 或 [onLoadError] 返回结果 **/
    abstract fun loadMoreData()

    /** 业务层重写，调用 [onRefreshSuccess] 或 [onRefreshError] 返回结果 **/
    abstract fun refreshData()

    abstract fun createAdapter(): HeaderFooterRecyclerAdapter<*, T>

    /**
     * 空数据时展示的文字
     */
    open fun emptyText(): CharSequence {
        return getResString(PluginStringRes.list_empty)
    }

    private fun loadNextPage() {
        Logger.info(TAG, "loadNextPage, isLoading $loading")
        // A load-more request that arrives while a refresh or another page is pending is ignored,
        // not queued.
        if (loading) {
            return
        }
        loading = true
        statePresenter?.loadMore()
    }

    private fun loadFirstPage(showFirstPageState: Boolean = true) {
        Logger.info(TAG, "loadFirstPage, isLoading $loading")
        if (loading) {
            return
        }
        loading = true
        currentPage = 0
        // Pull-to-refresh passes false, so only the refresh layout's own indicator shows; panel
        // show and error retry also register the progress panel as the FIRST_PAGE view.
        if (showFirstPageState) {
            statePresenter?.stateListener?.putView(RefreshLoadStateListener.State.FIRST_PAGE, binding.includedBinding.progressPanel.root)
        }
        statePresenter?.refresh()
    }

    fun onLoadMoreSuccess(list: List<T>) {
        loading = false
        statePresenter?.appendPage(list)
    }

    fun onLoadError(message: String?) {
        loading = false
        // A null or empty message skips the toast, but the load is still reported as failed.
        if (!message.isNullOrEmpty()) {
            ToastUtils.showToast(message)
        }
        statePresenter?.onLoadFailed()
    }

    fun onRefreshSuccess(list: List<T>) {
        loading = false
        statePresenter?.refreshData(list)
        // Takes off the progress panel that loadFirstPage may have registered, so it does not stay
        // over the refreshed list.
        statePresenter?.stateListener?.removeView(RefreshLoadStateListener.State.FIRST_PAGE)
    }

    fun onRefreshError(message: String?) {
        loading = false
        if (!message.isNullOrEmpty()) {
            ToastUtils.showToast(message)
        }
        statePresenter?.resetRefreshState()
        statePresenter?.stateListener?.removeView(RefreshLoadStateListener.State.FIRST_PAGE)
    }

    override fun onShow() {
        // Marks the list stale, so the next onPanelShow reloads the first page; needsLoad also
        // starts true, so the first panel show loads.
        needsLoad = true
    }

    private var needsLoad = true

    /**
     * 是否自动绑定列表到生命周期
     */
    open fun autoBindLifecycle(): Boolean {
        return true
    }

    override fun onAttach() {
        super.onAttach()
        Logger.info(TAG, "onAttach")

        // 初始化 RecyclerView
        adapter = createAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(view.context)
        binding.recyclerView.adapter = adapter

        // 禁用 item 变更动画
        (binding.recyclerView.itemAnimator as? SimpleItemAnimator)?.apply {
            supportsChangeAnimations = false
        }

        binding.recyclerView.removeAllItemDecorations()

        // 初始化下拉刷新
        binding.refreshLayout.setRefreshView(RefreshLoadingView(view.context))
        binding.refreshLayout.setLoadView(RefreshLoadingView(view.context))
        // Only the layout's pull-up loading is turned off; pull-down refresh stays active through
        // canRefresh.
        binding.refreshLayout.setLoadEnabled(false)

        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            // Both callbacks start a load and return true, even when the loading guard drops the
            // request.
            override fun canLoadMore(): Boolean {
                loadNextPage()
                return true
            }

            override fun canRefresh(): Boolean {
                loadFirstPage(false)
                return true
            }
        })

        // 初始化分页加载状态、refreshData 方法
        val statePresenter = object : RecyclerRefreshLoadStatePresenter<T>(adapter) {
            override fun loadMore() {
                super.loadMore()
                loadMoreData()
            }

            override fun refresh() {
                super.refresh()
                this@BaseListPresenter.refreshData()
            }

            override fun isContentSame(oldItem: T, newItem: T): Boolean {
                return oldItem == newItem
            }

            // With content compared by equals and identity always false, the state presenter never
            // matches an old item to a new one as the same entry.
            override fun isItemSame(oldItem: T, newItem: T): Boolean {
                return false
            }
        }
        this.statePresenter = statePresenter
        statePresenter.attach(lifecycleOwner)

        // 首屏加载
        val headerLayout = binding.includedBinding.progressPanel
        // The cast requires the progress panel's parent to be a ConstraintLayout; anything else
        // throws here.
        val lp = headerLayout.root.layoutParams as ConstraintLayout.LayoutParams
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        lp.topMargin = dpToPx(24, context)
        headerLayout.root.layoutParams = lp

        val stateListener = statePresenter.stateListener
        // 空数据
        val emptyLayout = binding.includedBinding.statePanel
        // The text is read once, at attach, so later changes to emptyText() are not reflected.
        emptyLayout.root.setDescriptionText(emptyText())
        stateListener.putView(RefreshLoadStateListener.State.EMPTY_CONTENT, emptyLayout.root)
        // 已经无更多
        val endLayout = LayoutInflater.from(context).inflate(LayoutIds.list_no_more_footer, binding.recyclerView, false)
        endLayout.setPadding(
            endLayout.paddingLeft,
            dpToPx(16, endLayout.context),
            endLayout.paddingRight,
            dpToPx(16, endLayout.context)
        )
        stateListener.putView(RefreshLoadStateListener.State.HAS_NO_MORE, endLayout)
        // 错误
        val errorLayout = binding.includedBinding.pairPanel
        errorLayout.root.setButtonClickListener {
            // A retry goes through loadFirstPage with the default, so the first-page progress
            // panel is shown again.
            loadFirstPage()
        }
        stateListener.putView(RefreshLoadStateListener.State.HAS_ERROR, errorLayout.root)

        statePresenter.setRefreshLayout(binding.refreshLayout)

        // listener 加入列表
        if (autoBindLifecycle()) {
            LifecycleBinder.register(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        Logger.info(TAG, "onDetach")
        statePresenter?.detach()
        LifecycleBinder.unregister(this)
    }

    override fun onPanelShow() {
        Logger.info(TAG, "onSwitchIn $needsLoad")
        // Only the first show after construction or after onShow reloads; other panel switches
        // keep the current list.
        if (!needsLoad) {
            return
        }
        needsLoad = false
        loadFirstPage()
    }

    override fun onPanelHide() {
        Logger.info(TAG, "onSwitchOut")
    }

    fun addItemDecoration(decoration: RecyclerView.ItemDecoration) {
        binding.recyclerView.addItemDecoration(decoration)
    }

    companion object {
        private const val TAG = "BaseListPresenter"
    }
}
