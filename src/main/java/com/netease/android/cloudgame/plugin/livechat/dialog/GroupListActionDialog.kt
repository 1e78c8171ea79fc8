/*
 * Shows a dialog listing groups through GroupListActionAdapter, and each selection is reported to
 * the OnGroupActionListener set on the Builder. onCreate inflates the layout, connects the
 * RecyclerView to the adapter and gives the adapter to a GroupListActionPresenter, which fills it
 * page by page. Paging runs in a loop: the refresh layout asks for more through
 * GroupListRefreshListener, and the presenter reports the end of each page through
 * GroupListLoadListener, which closes the layout's loading state.
 */
package com.netease.android.cloudgame.plugin.livechat.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.livechat.binding.LiveChatListBinding
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.plugin.livechat.adapter.GroupListActionAdapter
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.presenter.GroupListActionPresenter
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.dpToPx
import logging.Logger

class GroupListActionDialog(private val builder: Builder) :
    CommonDialog(builder.context) {
    class Builder(val context: Activity) {
        var message: CharSequence? = null
            private set
        var title: String? = null
        var hint: String? = null
        var listener: OnGroupActionListener? = null

        fun build(): GroupListActionDialog {
            return GroupListActionDialog(this)
        }

        /**
         * Builds and shows in one call; onCreate, and with it the first page request, runs when
         * the dialog is first shown.
         */
        fun show(): GroupListActionDialog {
            return build().also {
                it.show()
            }
        }
    }

    interface OnGroupActionListener {
        /**
         * Receives the new checked state and the group; the listener reaches the adapter through
         * setListener.
         */
        fun onSelect(check: Boolean, group: GroupInfo): Boolean
    }

    private lateinit var binding: LiveChatListBinding

    /**
     * Built with the dialog, not in onCreate, so it takes the Builder's title, hint and listener
     * as they are at build(); later Builder changes do not reach it.
     */
    private val adapter = GroupListActionAdapter(builder.context, builder.title, builder.hint).also {
        it.setListener(builder.listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = LiveChatListBinding.inflate(layoutInflater)
        // Set before super.onCreate; the parent used for padding below is looked up only after
        // that call, and the as? cast skips the padding when the root has no View parent.
        setCustomView(binding.root)
        super.onCreate(savedInstanceState)


        setMessage(builder.message)
        // 父布局顶部留出间距
        (binding.root.parent as? View)?.setPadding(0, 16.dpToPx(), 0, 0)

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        (binding.recyclerView.itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
        binding.recyclerView.adapter = adapter

        // The presenter's Boolean shows the title row when true and sets it to GONE, taking no
        // space, when false.
        val presenter = GroupListActionPresenter(adapter) {
            binding.titleText.visibility = if (it) View.VISIBLE else View.GONE
        }
        presenter.attach(this)

        val loadingView = RefreshLoadingView(context)
        binding.refreshLayout.setLoadView(loadingView)
        binding.refreshLayout.setRefreshLoadListener(GroupListRefreshListener(presenter))
        presenter.setListener(GroupListLoadListener(binding))

        // The first page is requested with loadMore, not refresh, because refresh does not reload
        // in this dialog.
        presenter.loadMore()
    }

    private class GroupListRefreshListener(private val presenter: GroupListActionPresenter) :
        RecyclerRefreshLoadLayout.RefreshLoadListener {
        /**
         * Pull-to-refresh only logs and returns false, so the list is never reloaded from the top.
         */
        override fun refresh(): Boolean {
            Logger.info(GroupListActionDialog.TAG, "onRefresh")
            return false
        }

        /**
         * Passes the layout's load-more request to the presenter and returns true.
         */
        override fun loadMore(): Boolean {
            Logger.info(GroupListActionDialog.TAG, "onLoadMore")
            presenter.loadMore()
            return true
        }
    }

    private class GroupListLoadListener(private val binding: LiveChatListBinding) :
        RefreshLoadListDataPresenter.ListDataListener {
        /**
         * hasMore from the presenter is passed on unchanged to end the layout's current load.
         */
        override fun finishLoadMore(hasMore: Boolean) {
            Logger.info(GroupListActionDialog.TAG, "onLoadEnd")
            binding.refreshLayout.finishLoad(hasMore)
        }
    }

    companion object {
        private const val TAG = "GroupListActionDialog"
    }
}
