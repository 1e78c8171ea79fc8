/*
 * Shows recommended live rooms in a two-column grid, loaded 20 at a time from
 * LiveRoomApi.getLiveRoomRecommend and filtered by the selected tag. onAttach builds the grid, the
 * refresh/load layout and an anonymous RecyclerRefreshLoadStatePresenter whose refresh and
 * loadMore send the requests. Their callbacks clear isLoading, advance pageIndex, store the
 * server's extra cursor and push rooms into the adapter. The first successful page also supplies
 * the tag list, which reveals an expandable tag bar; picking a different tag reloads from page
 * zero. needsRefresh, set by onShow and by page-change events for other tabs, makes onSwitchIn
 * reload once, and isLoading is checked on each load path in this class.
 */
package com.netease.android.cloudgame.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.api.livegame.model.LiveRoomRecommendResp
import com.netease.android.cloudgame.commonui.view.CommonExpandAdapter
import com.netease.android.cloudgame.commonui.view.ExpandRecyclerView
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.commonui.view.SpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R
import app.livegame.binding.LiveGameExpandListBinding
import app.livegame.LiveRoomApi
import logging.Logger
import app.event.PageChangedEvent
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils

/**
 * 直播间推荐列表
 */
class LiveRecommendRoomPresenter constructor(
    lifecycleOwner: LifecycleOwner,
    val binding: LiveGameExpandListBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root), LifecycleListener {

    private val logTag = "LiveRecommendRoomPresenter"

    // 当前的 tag，空字符串表示全局/热门
    private var currentTag: String = ""
    /**
     * Its value is empty, so choosing it sets currentTag back to "" and requests the unfiltered
     * list.
     */
    private val allTagItem = TagItem("", "热门") // 推荐项
    /**
     * Filled only by showTags, which is only called while this list is empty, so it keeps the tags
     * of the first response that had any.
     */
    private val tagNames = mutableListOf<String>()

    /**
     * Starts true so the first onSwitchIn loads data.
     */
    private var needsRefresh = true // 是否需要刷新

    private var loadStatePresenter: RecyclerRefreshLoadStatePresenter<LiveGameRoom>? = null // 刷新 & 加载状态管理
    /**
     * Reset to 0 by loadFirstPage and incremented on each successful page, so after the first page
     * loadMore asks for page 1.
     */
    private var pageIndex = 0 // 下一页要加载的页码
    /**
     * Set before each request and cleared in all four result callbacks; it is never cleared if a
     * request never answers.
     */
    private var isLoading = false
    /**
     * Cleared to "" by refresh and replaced by resp.extra after each success, so loadMore sends
     * the cursor of the last page received.
     */
    private var pageExtra: String? = null // 下一页要加载的 extra

    /**
     * An empty list returns before touching tagNames, so the next first-page success tries again;
     * the one-time bar setup runs only while contentLayout is still GONE.
     */
    private fun showTags(list: List<String>) {
        Logger.i(logTag, "tagList $tagNames, tags: $list")
        if (list.isEmpty()) {
            return
        }
        tagNames.addAll(list)

        if (binding.contentLayout.visibility == View.GONE) {
            binding.contentLayout.visibility = View.VISIBLE

            binding.expandRecyclerView.setExpandAdapter(CommonExpandAdapter<TagItem>(view.context).apply {
                // Returning false while a page is loading blocks the selection; picking the tag
                // that is already current returns true without reloading.
                setExpandInterceptor { item ->
                    if (isLoading) {
                        return@setExpandInterceptor false
                    }
                    val prevTag = currentTag
                    currentTag = item.getTagValue() // 更新活跃的 tag
                    if (prevTag != currentTag) {
                        loadFirstPage()  // tag 变了，需要重新加载
                    }
                    true
                }
            })
            binding.expandRecyclerView.onExpandListener = (object : ExpandRecyclerView.OnExpandListener {
                override fun onExpandChanged(expand: Boolean) {
                    binding.overlayView.visibility = if (expand) View.VISIBLE else View.INVISIBLE // 蒙层
                }
            })
            binding.expandRecyclerView.addItemDecoration(
                SpacingItemDecoration(
                    verticalSpacing = dpToPx(16), horizontalSpacing = dpToPx(12)
                )
            )

            binding.imageView.setDebouncedClickListener {
                // 标签
                binding.expandRecyclerView.toggleExpand()
            }
            // Moves the list down by 48dp once the tag bar becomes visible.
            binding.refreshLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = dpToPx(48)
            }
        }

        // 重置标签数据
        binding.expandRecyclerView.setDataList(
            mutableListOf<TagItem>().apply {
                addAll(tagNames.map { TagItem(it, it) })
                add(0, allTagItem) // 热门
            }
        )

        // indexOf gives -1 for "" or for an unknown tag, so +1 selects 热门 at 0; currentTag "B"
        // gives 1 + 1 = 2.
        binding.expandRecyclerView.setSelectedIndex(
            tagNames.indexOf(currentTag) + 1, // 避免前方多了热门项
        )
    }

    /**
     * Only pageIndex is reset here; refresh always asks for page 0 and clears pageExtra itself.
     */
    private fun loadFirstPage() {
        Logger.i(logTag, "loadFirstPage, $currentTag, isLoading $isLoading")
        if (isLoading) {
            return
        }
        isLoading = true
        pageIndex = 0
        loadStatePresenter?.refresh()
    }

    /**
     * Uses the pageIndex and pageExtra left by the previous success.
     */
    private fun loadNextPage() {
        Logger.i(logTag, "loadNextPage, tag $currentTag, isLoading $isLoading")
        if (isLoading) {
            return
        }
        isLoading = true
        loadStatePresenter?.loadMore()
    }

    /**
     * Consumes needsRefresh, so repeated switch-ins without an onShow or tab change do not reload.
     */
    fun onSwitchIn() {
        Logger.i(logTag, "onSwitchIn $needsRefresh")
        if (!needsRefresh) {
            return
        }
        needsRefresh = false
        loadFirstPage()
    }

    override fun onShow() {
        needsRefresh = true
    }

    fun onSwitchOut() {
        Logger.i(logTag, "onSwitchOut")
    }

    /**
     * Registers on the global bus so on() receives page-change events; onDetach undoes this and
     * the LifecycleBinder registration.
     */
    override fun onAttach() {
        super.onAttach()
        Logger.i(logTag, "onAttach")
        EventBuses.globalBus.register(this)

        binding.recyclerView.layoutManager = GridLayoutManager(view.context, 2)

        // 列表的适配器
        val adapter = RoomInfoListAdapter(view.context)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.addItemDecoration(
            GridSpacingItemDecoration()
                .setSpacingInsets(
                    dpToPx(8),
                    dpToPx(8),
                    0,
                    dpToPx(16)
                )
        )

        binding.refreshLayout.setRefreshView(RefreshLoadingView(view.context))
        binding.refreshLayout.setLoadView(RefreshLoadingView(view.context))
        binding.refreshLayout.setRefreshEnabled(false)
        binding.refreshLayout.setLoadEnabled(false)

        // Both callbacks refuse while a request is running; otherwise they start one and return
        // true.
        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun canRefresh(): Boolean {
                if (isLoading) {
                    return false
                }
                loadFirstPage()
                return true
            }

            override fun canLoadMore(): Boolean {
                if (isLoading) {
                    return false
                }
                loadNextPage()
                return true
            }
        })

        // 设置点击事件监听
        adapter.setOnRoomClickListener(RoomClickListener(adapter, this))

        val statePresenter = object : RecyclerRefreshLoadStatePresenter<LiveGameRoom>(adapter) {
            override fun refresh() {
                super.refresh()
                // Clearing the cursor keeps a new first page, such as after a tag change, from
                // reusing the previous tag's cursor.
                pageExtra = ""
                ServiceLocator.getService("livegame", LiveRoomApi::class.java).getLiveRoomRecommend(
                    0,
                    20,
                    currentTag,
                    pageExtra,
                    { onFirstPageSuccess(it) },
                    { code, msg -> onFirstPageError(code, msg) }
                )
            }

            override fun loadMore() {
                super.loadMore()
                ServiceLocator.getService("livegame", LiveRoomApi::class.java).getLiveRoomRecommend(
                    pageIndex,
                    20,
                    currentTag,
                    pageExtra,
                    { onNextPageSuccess(it) },
                    { code, msg -> onNextPageError(code, msg) }
                )
            }

            override fun isItemSame(
                oldItem: LiveGameRoom?,
                newItem: LiveGameRoom?
            ): Boolean {
                return false
            }

            override fun isContentSame(
                oldItem: LiveGameRoom?,
                newItem: LiveGameRoom?
            ): Boolean {
                return equalsNonEmpty(oldItem?.roomId, newItem?.roomId)
            }

            // With pageIndex 1, loadMore requests page 1 and this success raises it to 2 and
            // appends the rooms.
            private fun onNextPageSuccess(resp: LiveRoomRecommendResp) {
                Logger.i(logTag, "load page $pageIndex success, ${resp.liveRooms.size}")
                isLoading = false
                pageIndex ++
                loadStatePresenter?.appendPage(resp.liveRooms)
                pageExtra = resp.extra
            }

            // pageIndex and pageExtra are left unchanged, so the next loadMore asks for the same
            // page again.
            private fun onNextPageError(code: Int, msg: String) {
                isLoading = false
                ToastUtils.showPlainToast(msg)
                loadStatePresenter?.onLoadFailed()
            }

            // refreshData replaces the list, the first-screen progress view is removed, and the
            // tag bar is filled only if no tags were shown yet.
            private fun onFirstPageSuccess(resp: LiveRoomRecommendResp) {
                Logger.i(logTag, "load first page success, ${resp.liveRooms.size}")
                isLoading = false
                pageIndex ++
                loadStatePresenter?.refreshData(resp.liveRooms)
                loadStatePresenter?.stateListener?.removeView(RefreshLoadStateListener.State.FIRST_PAGE)
                if (tagNames.isEmpty()) { // 顶部标签
                    showTags(resp.tagList)
                }
                pageExtra = resp.extra
            }

            // pageIndex stays 0 and the state presenter's refresh state is reset; a toast shows
            // the server message.
            private fun onFirstPageError(code: Int, msg: String) {
                isLoading = false
                ToastUtils.showPlainToast(msg)
                loadStatePresenter?.resetRefreshState()
            }
        }
        // Assigned before attach because the callbacks reach the presenter through this nullable
        // field.
        loadStatePresenter = statePresenter
        statePresenter.attach(lifecycleOwner)

        // 内容为空的提示
        statePresenter.stateListener.putView(
            RefreshLoadStateListener.State.EMPTY_CONTENT,
            binding.includedBinding.statePanel.root
        )

        // 没有更多的提示
        statePresenter.stateListener.putView(
            RefreshLoadStateListener.State.HAS_NO_MORE,
            LayoutInflater.from(context).inflate(R.layout.common_has_no_more, null).also {
                // Keeps the view's side padding and sets 16dp above and 80dp below.
                it.setPadding(it.paddingLeft, dpToPx(16), it.paddingRight, dpToPx(80))
            }
        )

        // 加载出错的提示
        statePresenter.stateListener.putView(
            RefreshLoadStateListener.State.HAS_ERROR,
            binding.includedBinding.pairPanel.root.also {
                // 加载失败，点击重试
                it.findViewById<View>(R.id.state_action).setDebouncedClickListener {
                    // Retry goes through loadFirstPage, so a tap while a request is running is
                    // ignored.
                    loadFirstPage()
                }
            }
        )

        // 首屏 loading
        statePresenter.stateListener.putView(
            RefreshLoadStateListener.State.FIRST_PAGE,
            binding.includedBinding.progressPanel.root
        )

        statePresenter.setRefreshLayout(binding.refreshLayout)

        // The presenter implements LifecycleListener; it is unregistered again in onDetach.
        LifecycleBinder.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        Logger.i(logTag, "onDetach")
        EventBuses.globalBus.unregister(this)
        // The non-null assertion depends on onAttach having created the state presenter first.
        loadStatePresenter!!.detach()
        LifecycleBinder.unregister(this)
    }

    /**
     * Leaving for any tab other than LIVE flags a reload; the flag is cleared only by onSwitchIn.
     */
    @Subscribe("MainUIPageChange")
    fun on(event: PageChangedEvent) {
        if (event.fragmentId != AbstractMainUIFragment.FragmentId.LIVE) {
            // 切换到别的 tab 需要重新加载
            needsRefresh = true
        }
    }

    // 标签扩展面板
    class TagItem(
        private val tagValue: String, private val tagLabel: String
    ) : CommonExpandAdapter.TagProvider {

        /**
         * The value is the tag sent with each request, and the name is the label shown in the bar;
         * for the 热门 item they differ.
         */
        fun getTagValue(): String {
            return tagValue
        }

        override fun getTagName(): String {
            return tagLabel
        }
    }

    class RoomClickListener(
        private val adapter: RoomInfoListAdapter,
        private val presenter: LiveRecommendRoomPresenter
    ) : RoomInfoListAdapter.OnRoomClickListener {

        /**
         * adapter.enterRoom passes a result code to the callback, which decides whether a click is
         * reported.
         */
        override fun onRoomClick(liveRoom: LiveGameRoom) {
            adapter.enterRoom(liveRoom) {
                reportRoomClick(liveRoom, presenter, it)
            }
        }

        // 直播详情页的埋点
        private fun reportRoomClick(room: LiveGameRoom, presenter: LiveRecommendRoomPresenter, errorCode: Int?) {
            // Only code 0 is reported; null or any other code sends nothing, and an empty
            // currentTag is reported as 热门.
            if (errorCode != null && errorCode == 0) {
                ReportServiceHolder.getService().userV2(
                    "live_room_detail",
                    hashMapOf(
                        "room_id" to nullToEmpty(room.roomId),
                        "host_user_id" to nullToEmpty(room.hostUserId),
                        "source" to "live_room_recommend",
                        "game_code" to nullToEmpty(room.gameCode),
                        "tag" to if (presenter.currentTag.isEmpty()) "热门" else presenter.currentTag,
                    )
                )
            }
        }
    }
}
