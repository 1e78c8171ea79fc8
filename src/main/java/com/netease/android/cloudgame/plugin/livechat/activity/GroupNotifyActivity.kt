/*
 * Shows a pull-to-refresh, load-more list of group notices. The layout's refresh and load gestures
 * are forwarded to a presenter. The presenter fills the adapter and reports back through a
 * listener that ends the layout's loading state. In onCreate, the adapter must exist before the
 * presenter is built, and both listeners must be wired before attach and the first refresh and
 * load-more calls. scrollToTop lets other code jump back to the first row.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.livechat.binding.FrameListBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.livechat.view.GroupNoticeAdapter
import com.netease.android.cloudgame.plugin.livechat.view.GroupNotifyPresenter
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.dpToPx

@Route(path = "/livechat/GroupNotifyActivity")
class GroupNotifyActivity : BaseActivity() {

    /**
     * These lateinit fields are assigned only in onCreate, so calling scrollToTop or either
     * listener before that would throw UninitializedPropertyAccessException.
     */
    private lateinit var refreshLoadLayout: RecyclerRefreshLoadLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewBinding: FrameListBinding
    private lateinit var groupNotifyPresenter: GroupNotifyPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        normalActionBar?.setMessage("群通知列表")
        viewBinding = FrameListBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        refreshLoadLayout = viewBinding.refreshLayout
        refreshLoadLayout.setRefreshView(RefreshLoadingView(this))

        recyclerView = viewBinding.recyclerView
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration().setSpacingWithBottom(
                12.dpToPx(),
                16.dpToPx(),
                12.dpToPx()
            )
        )
        val adapter = GroupNoticeAdapter(this)
        recyclerView.adapter = adapter
        // With no item animator, rows replaced by a refresh or a loaded page appear without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The presenter gets this activity and the same adapter instance attached above, which it
        // fills with data.
        groupNotifyPresenter = GroupNotifyPresenter(this, adapter)
        refreshLoadLayout.setRefreshLoadListener(object : RecyclerRefreshLoadLayout.RefreshLoadListener {
            override fun loadMore(): Boolean {
                // The presenter call is posted to the handler, so it runs after this callback
                // returns, and true is returned before any loading has started.
                CGApp.getHandler().post { loadMoreOf(this@GroupNotifyActivity) }
                return true
            }

            override fun refresh(): Boolean {
                CGApp.getHandler().post { refreshOf(this@GroupNotifyActivity) }
                return true
            }

            // The helpers take the activity explicitly because inside this anonymous object `this`
            // is the listener, not the activity.
            private fun refreshOf(activity: GroupNotifyActivity) {
                activity.groupNotifyPresenter.refresh()
            }
            private fun loadMoreOf(activity: GroupNotifyActivity) {
                activity.groupNotifyPresenter.loadMore()
            }
        })
        groupNotifyPresenter.setListener(object : RefreshLoadListDataPresenter.ListDataListener {
            override fun finishRefresh(success: Boolean, empty: Boolean) {
                refreshLoadLayout.finishRefresh()
                // Both success and empty are ignored here, so every finished refresh ends the
                // indicator and jumps back to the first row, even a failed one.
                recyclerView.scrollToPosition(0)
            }

            override fun finishLoadMore(empty: Boolean) {
                // Only the empty flag reaches the layout, which decides from it how to end the
                // load state.
                refreshLoadLayout.finishLoad(empty)
            }
        })
        // attach runs after both listeners are set and before the first requests.
        groupNotifyPresenter.attach(this)
        groupNotifyPresenter.refresh()
        // The first refresh and load-more are called directly, one after the other, not posted
        // like the gesture-driven calls.
        groupNotifyPresenter.loadMore()
    }


    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }
}
