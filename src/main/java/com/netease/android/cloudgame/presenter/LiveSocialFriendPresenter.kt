/*
 * Shows a friends tab with a vertical, paged list of outside live friends and, above it, a
 * horizontal strip of inside live friends. Both lists are fetched from the "livegame" LiveRoomApi:
 * the strip uses a timestamp cursor and the vertical list uses a page number. onAttach wires the
 * list and the header, creates OutsideFriendPresenter with its state views and then requests the
 * first page. The page counter and the loading flag live on the outer presenter, and the nested
 * presenter's callbacks advance the counter and clear the flag.
 */
package com.netease.android.cloudgame.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.LiveTabSocialFriendBinding
import com.netease.android.cloudgame.adapter.AvatarNickListAdapter
import com.netease.android.cloudgame.adapter.ClickableListAdapter
import com.netease.android.cloudgame.api.livegame.adapter.OutsideLiveFriendAdapter
import com.netease.android.cloudgame.api.livegame.model.InsideLiveFriend
import com.netease.android.cloudgame.api.livegame.model.OutsideLiveFriend
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.commonui.view.SpacingItemDecoration
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNullSafe
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.toColor
import com.netease.android.cloudpc.R
import app.activityresult.ApplicationHolder
import app.livegame.LiveRoomApi
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

/**
 * Set-up happens in onAttach rather than in the constructor, so views and the nested presenter
 * exist only between attach and detach.
 */
class LiveSocialFriendPresenter(lifecycleOwner: LifecycleOwner, val binding: LiveTabSocialFriendBinding) : AbstractViewPresenter(lifecycleOwner, binding.root) {
    private val tag = "LiveSocialFriendPresenter"

    /**
     * Null until onAttach; the nested presenter's callbacks reach it through the outer presenter
     * to append data or report failures.
     */
    private var outsidePresenter: RecyclerRefreshLoadStatePresenter<OutsideLiveFriend>? = null
    private val spacingDecoration = SpacingItemDecoration(12.dpToPx(), 0)

    /**
     * Counts pages loaded successfully; refresh resets it to 0, each success callback adds 1, and
     * loadMore requests page + 1.
     */
    private var page: Int = 0

    /**
     * One flag guards both the first-page and the load-more requests, so only one outside request
     * runs at a time; only the nested presenter's success and error callbacks clear it.
     */
    private var loading: Boolean = false

    private var headerRecyclerView: RecyclerView? = null
    private var headerView: View? = null
    /**
     * Guards the header strip's requests on its own, so they can run alongside outside-list
     * requests.
     */
    private var insideLoading: Boolean = false

    private fun setupHeader() {
        // Inflated without a parent; the strip appears only once loadInside adds it as a header of
        // the outside adapter.
        headerView = LayoutInflater.from(context).inflate(R.layout.main_ui_live_tab_social_friend_header, null)
        headerRecyclerView = headerView!!.findViewById<RecyclerView>(R.id.social_live_friend_rv)

        val adapter = AvatarNickListAdapter(context)
        adapter.setAvatarSize(56.dpToPx())
        adapter.setNicknameColor(R.color.percent_60_black.toColor())
        adapter.setNicknameMargin(4.dpToPx())
        adapter.setOnItemClickListener(InsideFriendClickListener(adapter, this))
        headerRecyclerView!!.adapter = adapter
        headerRecyclerView!!.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A rightward scroll that can no longer move right means the end of the strip is
                // reached, so the next batch is fetched.
                if (dx > 0 && !recyclerView.canScrollHorizontally(1)) {
                    loadInside()
                }
            }
        })
        headerRecyclerView!!.addItemDecoration(SpacingItemDecoration(0, 16.dpToPx()))
        headerRecyclerView!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        loadInside()
    }

    private fun loadOutsideFirstPage() {
        Logger.info(tag, "load outside first page, isLoading $loading")
        if (loading) {
            return
        }
        loading = true
        // Resetting to 0 before the refresh means onFirstPage's increment leaves page at 1.
        page = 0
        outsidePresenter?.refresh()
    }

    private fun loadInside() {
        Logger.info(tag, "load inside, isLoading $insideLoading")
        if (insideLoading) {
            return
        }

        // Returns quietly if setupHeader has not run yet, before the loading flag is set.
        val rv = headerView?.findViewById<RecyclerView>(R.id.social_live_friend_rv) ?: return
        val rvAdapter = rv.adapter as AvatarNickListAdapter
        // The cursor is the timestamp of the last shown friend, or 0 when the strip is empty or
        // its last item does not carry an InsideLiveFriend.
        val timestamp = (rvAdapter.dataList.lastOrNull()?.data as? InsideLiveFriend)?.timestamp ?: 0L
        insideLoading = true
        // Requests up to 10 friends after the cursor; on error only the flag is cleared and the
        // strip is left as it was.
        ServiceLocator.getService("livegame", LiveRoomApi::class.java)
            .getInsideLiveFriendList(timestamp, 10, { friends ->
                insideLoading = false
                Logger.info(tag,"load inside friend success, ${friends.size}")
                if (friends.isNotEmpty()) {
                    rvAdapter.addItemsLast(friends.map { friend ->
                        AvatarNickListAdapter.Item(friend.userId, friend.avatar, friend.avatarFrame, friend.nickname, friend)
                    })
                    if (rvAdapter.itemsCount > 0) {
                        // Nudges the strip 28dp to the right so that newly appended avatars come
                        // into view.
                        rv.smoothScrollBy(28.dpToPx(), 0)
                    }
                }
                // Whether the header is shown depends only on whether the strip holds any item
                // after this response, so an empty first response removes it.
                if (rvAdapter.itemsCount > 0) {
                    (binding.socialFriendRv.adapter as OutsideLiveFriendAdapter).addHeader(headerView!!)
                    // Posted so the header has been laid out before its height is read; the state
                    // panel is then pushed down to sit 24dp below it.
                    CGApp.getHandler().post {
                        val stateView = binding.stateContainer.root
                        val lp = stateView.layoutParams as ConstraintLayout.LayoutParams
                        lp.topMargin = headerView!!.height + 24.dpToPx()
                        stateView.layoutParams = lp
                    }
                } else {
                    (binding.socialFriendRv.adapter as OutsideLiveFriendAdapter).removeHeader(headerView!!)
                }
            }, { _, _ ->
                insideLoading = false
            })
    }

    private fun loadOutside() {
        Logger.info(tag, "load outside, current page $page, isLoading $loading")
        if (loading) {
            return
        }
        loading = true
        // Unlike the first-page load, the page counter is left unchanged here; onPage advances it
        // on success.
        outsidePresenter?.loadMore()
    }

    override fun onAttach() {
        super.onAttach()

        binding.socialFriendRv.layoutManager = LinearLayoutManager(context)
        binding.socialFriendRv.adapter = OutsideLiveFriendAdapter(context)
        binding.socialFriendRv.addItemDecoration(spacingDecoration)
        // Removing the item animator stops items from animating when pages are refreshed or
        // appended.
        binding.socialFriendRv.itemAnimator = null

        setupHeader()
        binding.socialFriendLoadLayout.setRefreshView(RefreshLoadingView(context))
        binding.socialFriendLoadLayout.setLoadView(RefreshLoadingView(context))
        binding.socialFriendLoadLayout.setRefreshEnabled(false)
        binding.socialFriendLoadLayout.setLoadEnabled(false)
        binding.socialFriendLoadLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            // Returning false while a request runs tells the layout that no load started;
            // otherwise the next page is requested and true is returned.
            override fun canLoadMore(): Boolean {
                if (loading) {
                    return false
                }
                loadOutside()
                return true
            }

            override fun canRefresh(): Boolean {
                if (loading) {
                    return false
                }
                loadOutsideFirstPage()
                return true
            }
        })

        val adapter = binding.socialFriendRv.adapter as OutsideLiveFriendAdapter
        outsidePresenter = OutsideFriendPresenter(this, adapter)
        // Attaching to the same lifecycle owner ties the nested presenter to this screen; onDetach
        // detaches it.
        outsidePresenter!!.attach(lifecycleOwner)

        // Maps each list state to the view that is shown for it: the empty panel, a padded "no
        // more" footer, the error panel with a retry action, and a progress panel for the first
        // page.
        outsidePresenter!!.stateListener.putView(RefreshLoadStateListener.State.EMPTY_CONTENT, binding.stateContainer.statePanel.root)
        outsidePresenter!!.stateListener.putView(
            RefreshLoadStateListener.State.HAS_NO_MORE,
            LayoutInflater.from(context).inflate(R.layout.common_has_no_more, null).also {
                it.setPadding(
                    it.paddingLeft,
                    26.dpToPx(),
                    it.paddingRight,
                    80.dpToPx()
                )

            }
        )
        outsidePresenter!!.stateListener.putView(RefreshLoadStateListener.State.HAS_ERROR, binding.stateContainer.pairPanel.root.also {
            // retry on click
            it.findViewById<View>(R.id.state_action).setDebouncedClickListener {
                // The retry reloads the strip only when it is empty, then always reloads the first
                // page of outside friends.
                if (headerRecyclerView?.adapter?.itemCount == 0) {
                    loadInside()
                }
                loadOutsideFirstPage()
            }
        })
        outsidePresenter!!.stateListener.putView(RefreshLoadStateListener.State.FIRST_PAGE, binding.stateContainer.progressPanel.root)

        outsidePresenter!!.setRefreshLayout(binding.socialFriendLoadLayout)

        // The initial load is started only after the state views and the refresh layout are
        // registered.
        loadOutsideFirstPage()
    }

    override fun onDetach() {
        super.onDetach()
        outsidePresenter?.detach()
    }

    /**
     * Handles taps on the strip: an item carrying an InsideLiveFriend tries to open that friend's
     * live room from the hosting activity.
     */
    class InsideFriendClickListener(private val adapter: AvatarNickListAdapter, val presenter: LiveSocialFriendPresenter): ClickableListAdapter.OnItemClickListener<AvatarNickListAdapter.Item> {
        override fun onItemClick(item: AvatarNickListAdapter.Item, view: View) {
            val f = item.data
            if (f is InsideLiveFriend) {
                val activity = adapter.context.getActivity()
                if (activity != null) {
                    Logger.info(presenter.tag, "try enter live room ${f.roomId}")
                    // The last callback receives a state code from the service, which report uses
                    // to decide whether to log the room entry.
                    ServiceLocator.getService("livegame", ILiveGameService::class.java).tryEnterOtherLiveRoom(
                        activity, f.roomId, null, false) { game -> report(f, game) }
                }
            }

            // Logged on every tap, even when the item is not an InsideLiveFriend or no activity is
            // found.
            ApplicationHolder.getReportService().userV2("username_click", hashMapOf(
                "type" to "info"
            ))
        }

        private fun report(room: InsideLiveFriend, state: Int?) {
            // Only state 0 produces a live_room_detail report; a missing roomId is sent as an
            // empty string.
            when(state) {
                0 -> {
                    ReportServiceHolder.getService().userV2("live_room_detail", hashMapOf(
                        "room_id" to (room.roomId ?: ""),
                        "source" to "other"
                    ))
                }
            }
        }

    }

    /**
     * Issues the outside-list requests and passes each result to the outer presenter's shared page
     * counter, loading flag and list presenter.
     */
    class OutsideFriendPresenter(private val presenter: LiveSocialFriendPresenter, adapter: OutsideLiveFriendAdapter) : RecyclerRefreshLoadStatePresenter<OutsideLiveFriend>(adapter) {
        override fun refresh() {
            super.refresh()
            // The first page is always requested as index 0, whatever the current page counter
            // holds.
            ServiceLocator.getService("livegame", LiveRoomApi::class.java).getOutsideLiveFriendList(
                0, { data -> onFirstPage(data) }, { code, text -> onFirstPageError(code, text) }
            )
        }

        override fun loadMore() {
            super.loadMore()
            ServiceLocator.getService("livegame", LiveRoomApi::class.java).getOutsideLiveFriendList(
                presenter.page + 1, { data -> onPage(data) }, { code, text -> onPageError(code, text) }
            )
        }

        private fun onPage(data: MutableList<OutsideLiveFriend>) {
            Logger.info(presenter.tag, "load outside friend success, ${data.size}")
            presenter.page += 1
            presenter.loading = false
            // New friends are appended after the existing ones, and page now counts this page too.
            presenter.outsidePresenter?.appendPage(data)
        }

        private fun onPageError(code: Int, msg: String) {
            presenter.loading = false
            // The page counter is not advanced on failure, so a later loadMore asks for the same
            // page again.
            presenter.outsidePresenter?.onLoadFailed()
        }

        private fun onFirstPage(data: List<OutsideLiveFriend>) {
            Logger.info(presenter.tag, "load outside friend first page success, ${data.size}")
            presenter.page += 1
            presenter.loading = false
            presenter.outsidePresenter?.refreshData(data)
            // Once the first page succeeds, the progress panel is unregistered so later refreshes
            // do not show it.
            presenter.outsidePresenter?.stateListener?.removeView(RefreshLoadStateListener.State.FIRST_PAGE)
        }

        private fun onFirstPageError(code: Int, msg: String) {
            presenter.loading = false
            // A failed first page keeps the current data and only resets the refresh indicator.
            presenter.outsidePresenter?.resetRefreshState()
        }

        override fun isContentSame(oldData: OutsideLiveFriend?, newData: OutsideLiveFriend?): Boolean {
            // Items count as visually unchanged when avatar, avatar frame and nickname all match;
            // other fields are ignored.
            return equalsNullSafe(oldData?.avatar, newData?.avatar)
                    && equalsNullSafe(oldData?.avatarFrame, newData?.avatarFrame)
                    && equalsNullSafe(oldData?.nickname, newData?.nickname)
        }

        override fun isItemSame(oldData: OutsideLiveFriend?, newData: OutsideLiveFriend?): Boolean {
            // Identity is the userId alone, so two entries with equal userIds are treated as the
            // same row when the list is compared.
            return equalsNullSafe(oldData?.userId, newData?.userId)
        }
    }
}
