/*
 * Shows a refreshable feed of recommended broadcasts in a lazily shown fragment. The view and its
 * presenter are created together in onCreateView; the presenter is attached on first visibility,
 * and it is detached and dropped in onDestroyView. Callers control the fragment through
 * onNewIntent with a Bundle whose getActionKey entry holds an Action name: scroll to top and
 * refresh, or switch out.
 */
package com.netease.android.cloudgame.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding2.RefreshRecyclerBinding
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.plugin.broadcast.presenter.BroadcastRecommendPresenter
import logging.Logger

class LiveSocialBroadcastFragment: LazyFragment() {

    private val tag = "LiveSocialBroadcastFragment"

    private var binding: RefreshRecyclerBinding? = null
    private var recommendPresenter: BroadcastRecommendPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RefreshRecyclerBinding.inflate(inflater, container, false)
        // The presenter is built with the binding here but is not attached until onFirstVisible.
        recommendPresenter = BroadcastRecommendPresenter(this, binding!!)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recommendPresenter?.onDetach()
        // The presenter and binding are recreated in onCreateView, so they are dropped with the view.
        recommendPresenter = null
        binding = null
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        recommendPresenter?.onAttach()
    }

    override fun onNewIntent(intent: Bundle?) {
        super.onNewIntent(intent)

        intent?.getString(ACTION)?.let {
            // An empty action string is ignored, as is any name matching no Action.
            if (it.isNullOrEmpty()) {
                return@let
            }
            if (it == Action.SCROLL_TO_TOP_AND_REFRESH.name) {
                // If the list is already at the top and cannot scroll up, it refreshes at once;
                // otherwise it scrolls to the top first.
                if (binding?.recyclerView?.canScrollVertically(-1) == false) {
                    Logger.info(tag, "broadcast scroll to top and refresh")
                    recommendPresenter?.refreshFeed()
                    return@let
                }
                binding?.recyclerView?.smoothScrollToPosition(0)
                // Refresh once scrolling has settled at the top.
                binding?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            return
                        }
                        // The listener removes itself at the first idle state so it runs once; if
                        // scrolling stopped short of the top, no refresh happens.
                        rv.removeOnScrollListener(this)
                        if (!rv.canScrollVertically(-1)) {
                            Logger.info(tag, "broadcast scroll to top and refresh")
                            recommendPresenter?.refreshFeed()
                        }
                    }
                })
            } else if (it == Action.SWITCH_OUT.name) {
                recommendPresenter?.onSwitchOut()
            }
        }
    }

    companion object {

        private val ACTION = "ACTION"

        /**
         * Gives callers the Bundle key under which to put the Action name.
         */
        fun getActionKey(): String = ACTION
    }

    enum class Action {
        SCROLL_TO_TOP_AND_REFRESH,
        SWITCH_OUT
    }
}
