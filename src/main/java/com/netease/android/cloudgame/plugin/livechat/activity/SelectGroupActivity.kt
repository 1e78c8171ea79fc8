/*
 * Lets the user pick one group from a pull-to-refresh list and returns that choice to the caller.
 * The adapter is seeded with a preselected group tid from the intent. SelectGroupPresenter fills
 * the adapter, and its listener ends the refresh animation and scrolls back to the top. The
 * action-bar button returns adapter.getSelectedInfo() under RESULT_SELECTED_GROUP with RESULT_OK,
 * then finishes. onCreate attaches the presenter and starts the first refresh as its last steps.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.livechat.binding.RefreshRecyclerBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.R
import com.netease.android.cloudgame.plugin.livechat.adapter.SelectGroupAdapter
import com.netease.android.cloudgame.plugin.livechat.presenter.SelectGroupPresenter
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.getColorCompat
import com.netease.android.cloudgame.utils.getDrawableCompat
import com.netease.android.cloudgame.utils.getResString

@Route(path = "/livechat/SelectGroupActivity")
class SelectGroupActivity: BaseActivity() {

  private lateinit var viewBinding: RefreshRecyclerBinding

  private lateinit var refreshLoadLayout: RecyclerRefreshLoadLayout
  private lateinit var recyclerView: RecyclerView
  private lateinit var selectGroupAdapter: SelectGroupAdapter
  private lateinit var selectGroupPresenter: SelectGroupPresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    getNormalActionBar()?.let {
      it.setMessage(getResString(R.string.select_group_title))
      it.setButtonText(getResString(R.string.select_group_submit))
      it.setButtonTextColor(getColorCompat(LiveChatColors.actionTextColor))
      // The lambda reads selectGroupAdapter only when clicked. So it can be registered before the
      // lateinit adapter is assigned further down.
      it.setButtonClickListener {
        setResult(RESULT_OK, Intent().putExtra("RESULT_SELECTED_GROUP", selectGroupAdapter.getSelectedInfo()))
        finish()
      }
    }

    viewBinding = RefreshRecyclerBinding.inflate(layoutInflater)
    setContentView(viewBinding.root)

    refreshLoadLayout = viewBinding.refreshLayout
    refreshLoadLayout.setRefreshView(RefreshLoadingView(this))

    recyclerView = viewBinding.recyclerView
    // 1 is the vertical orientation constant of DividerItemDecoration, matching the vertical
    // LinearLayoutManager set below.
    val orientation = 1
    val itemDecoration = DividerItemDecoration(this, orientation)
    itemDecoration.setDrawable(getDrawableCompat(R.drawable.cg_common_list_divider))

    recyclerView.addItemDecoration(itemDecoration)

    // This may be null when the caller passes no preselected group. It is handed to the adapter
    // unchanged.
    val preSelectedId = intent.getStringExtra("PRE_SELECTED_GROUP_TID")
    selectGroupAdapter = SelectGroupAdapter(this)
    selectGroupAdapter.setSelectedTid(preSelectedId)
    recyclerView.setAdapter(selectGroupAdapter)
    // With a null animator, item changes, such as a selection switch, redraw without animation.
    recyclerView.setItemAnimator(null)
    recyclerView.setLayoutManager(LinearLayoutManager(this))

    // The presenter needs the adapter, so it must be created after the adapter.
    selectGroupPresenter = SelectGroupPresenter(selectGroupAdapter)

    refreshLoadLayout.setRefreshLoadListener(object : RecyclerRefreshLoadLayout.RefreshLoadListener {
      override fun refresh(): Boolean {
        // The refresh is posted to the app handler rather than run inline, so it happens after
        // this callback returns true.
        CGApp.getHandler().post { selectGroupPresenter.refresh() }
        return true
      }

      override fun loadMore(): Boolean {
        return true
      }
    })
    selectGroupPresenter.setListener(object : RefreshLoadListDataPresenter.ListDataListener {
      override fun finishRefresh(success: Boolean, hasMore: Boolean) {
        refreshLoadLayout.finishRefresh()
        // The list scrolls to the top after every refresh, whether it succeeded or not.
        recyclerView.smoothScrollToPosition(0)
      }

      override fun finishLoadMore(hasMore: Boolean) {
        refreshLoadLayout.finishLoad(hasMore)
      }
    })
    // The presenter is attached before the first refresh is requested.
    selectGroupPresenter.attach(this)
    selectGroupPresenter.refresh()
  }
}
