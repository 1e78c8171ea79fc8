/*
 * Shows a dialog of friends for the given LiveChatInfo, with info.title as its message. onCreate
 * places a RecyclerView inside a LoaderLayout that has loading, empty and error views. It gives
 * the layout and an InviteFriendAdapter to an InviteFriendListPresenter, then starts a refresh.
 * Later pages are requested when scrolling stops at the bottom, and the layout's retry action runs
 * a full refresh again.
 */
package com.netease.android.cloudgame.plugin.livechat.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.livechat.binding.LoaderListBinding
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.plugin.export.data.LiveChatInfo
import com.netease.android.cloudgame.utils.dpToPx

class InviteFriendListDialog(
    activity: Activity,
    val info: LiveChatInfo
): CommonDialog(activity) {

    /**
     * All three are lateinit and assigned only in onCreate, so nothing may read them before the
     * dialog has been created.
     */
    private lateinit var binding: LoaderListBinding
    private lateinit var adapter: InviteFriendAdapter
    private lateinit var presenter: InviteFriendListPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = LoaderListBinding.inflate(layoutInflater)
        setCustomView(binding.root)
        super.onCreate(savedInstanceState)

        setMessage(info.title)
        // 父布局顶部留出间距
        (binding.root.parent as? View)?.setPadding(0, 16.dpToPx(), 0, 0)


        // Retry runs a full refresh rather than loading another page.
        binding.loaderLayout.setOnRetry {
            reloadData()
        }

        val loadingView = LoaderLayout.LoadingView(hostActivity)
        binding.loaderLayout.setLoadingView(loadingView)
        val emptyView = LoaderLayout.EmptyView(hostActivity)
        emptyView.setDescText("暂未有好友")
        // The empty state hides its retry button, so an empty friend list offers no reload from
        // that view.
        emptyView.setRetryVisibility(View.GONE)
        binding.loaderLayout.setEmptyView(emptyView)
        val errorView = LoaderLayout.ErrorView(hostActivity)
        binding.loaderLayout.setErrorView(errorView)

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.itemAnimator = null
        adapter = InviteFriendAdapter(context, info)
        binding.recyclerView.adapter = adapter

        presenter = InviteFriendListPresenter(binding.loaderLayout, adapter)
        // attach comes before the first refresh, so the presenter is bound to this dialog before
        // any load starts.
        presenter.attach(this)

        presenter.refresh()

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false once the list cannot move further down, for
                    // example when its last row is fully shown or the list is shorter than the
                    // view; every stop there asks for another page.
                    if (!recyclerView.canScrollVertically(1)) {
                        presenter.loadMore()
                    }
                }
            }
        })
    }

    private fun reloadData() {
        presenter.refresh()
    }
}
