/*
 * Sets up the gift list screen and loads it once, through a page loader wrapped around
 * GameGiftPackListAdapter. onAttach configures the recycler and maps each load state to its panel,
 * then starts the first load. Each load asks the present service for the list and passes the
 * result to refreshData or resetRefreshState. A shared loading flag stops a second request while
 * one is running. Pull-to-refresh and load-more are turned off, so the retry button on the error
 * panel is the only way to reload.
 */
package com.netease.android.cloudgame.plugin.present.presenter

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.SpacingItemDecoration
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack
import com.netease.android.cloudgame.plugin.present.adapter.GameGiftPackListAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.ui.binding.RecyclerLayoutBinding
import logging.Logger
import plugin.present.PresentPlugin
import present.R

class GameGiftListPresenter(val gameCode: String?, val tagCode: String?, owner: LifecycleOwner, private val binding: RecyclerLayoutBinding) :
    AbstractViewPresenter(owner, binding.root) {

    private val TAG = "GameGiftListPresenter"

    private var pageLoader: RecyclerRefreshLoadStatePresenter<GameGiftPack>? = null
    /**
     * Set by loadFirstPage and cleared by every refresh outcome, including a missing service, so a
     * retry tap during a running request does nothing.
     */
    private var loading = false

    override fun onAttach() {
        super.onAttach()
        binding.list.layoutManager = LinearLayoutManager(view.context)
        val adapter = GameGiftPackListAdapter(view.context)
        binding.list.adapter = adapter
        // With no item animator, the adapter's per-second payload updates redraw rows without
        // change animations.
        binding.list.itemAnimator = null
        binding.list.addItemDecoration(
            SpacingItemDecoration(8.dpToPx(), 0))

        // Both pull-to-refresh and load-more are refused, so the list is fetched only on attach
        // and on retry.
        binding.refreshLayout.setRefreshLoadListener(NoRefreshCallback())

        pageLoader = object : RecyclerRefreshLoadStatePresenter<GameGiftPack>(adapter) {
            override fun refresh() {
                super.refresh()
                // With no present service, the flag and refresh state are reset so the retry
                // button can start a new attempt.
                val api = PresentPlugin.get().presentService ?: run {
                    loading = false
                    resetRefreshState()
                    return
                }
                api.getGameGiftPackList(0, gameCode, null, tagCode, false,
                    ::onRefreshSuccess,
                    ::onRefreshFailed)
            }

            private fun onRefreshSuccess(list: List<GameGiftPack>) {
                loading = false
                Logger.info(TAG, "gift pack list ${list.size}")
                pageLoader?.refreshData(list)
            }

            private fun onRefreshFailed(code: Int, msg: String?) {
                loading = false
                Logger.warn(TAG, "refresh gift pack failed, code $code, msg $msg")
                pageLoader?.resetRefreshState()
            }

            // Both identity and content are decided by packageId alone through equalsNonEmpty, so
            // rows with the same id are treated as unchanged.
            override fun isItemSame(oldObj: GameGiftPack?, newObj: GameGiftPack?): Boolean {
                return isContentSame(oldObj, newObj)
            }

            override fun isContentSame(oldObj: GameGiftPack?, newObj: GameGiftPack?): Boolean {
                return equalsNonEmpty(oldObj?.packageId, newObj?.packageId)
            }

        }
        pageLoader?.attach(lifecycleOwner)

        // Each load state is paired with the view the state listener shows for it: progress for
        // the first page, the state panel when empty, a padded footer when nothing more is left,
        // and the retry panel on error.
        pageLoader?.stateListener?.putView(
            RefreshLoadStateListener.State.FIRST_PAGE,
            binding.contentBinding.progressPanel.root
        )
        pageLoader?.stateListener?.putView(
            RefreshLoadStateListener.State.EMPTY_CONTENT,
            binding.contentBinding.statePanel.root
        )
        pageLoader?.stateListener?.putView(
            RefreshLoadStateListener.State.HAS_NO_MORE,
            LayoutInflater.from(context)
                .inflate(R.layout.layout_no_more, null).apply {
                    setPadding(paddingLeft, 20.dpToPx(), paddingRight, 32.dpToPx())
                })
        val errorView = binding.contentBinding.pairPanel.root
        // Retry goes through loadFirstPage so that the loading guard also applies to repeated
        // taps.
        errorView.findViewById<View>(R.id.retry)!!.setDebouncedClickListener {
            loadFirstPage()
        }
        pageLoader?.stateListener?.putView(
            RefreshLoadStateListener.State.HAS_ERROR, errorView
        )
        // The refresh layout is bound before the first load, so the load's state changes reach it.
        pageLoader?.setRefreshLayout(binding.refreshLayout)
        loadFirstPage()
    }

    override fun onDetach() {
        super.onDetach()
    }

    private fun loadFirstPage() {
        Logger.info(TAG, "loadFirstPage, isLoading $loading")
        if (loading) {
            return
        }
        loading = true
        pageLoader?.refresh()
    }

    /**
     * Answers false to both checks, so the refresh layout never starts a pull refresh or a page
     * load on its own.
     */
    internal class NoRefreshCallback : RefreshLoadLayout.RefreshLoadListener {

        override fun canRefresh(): Boolean {
            return false
        }

        override fun canLoadMore(): Boolean {
            return false
        }
    }
}
