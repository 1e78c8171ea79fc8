/*
 * Shows the user's exchange history as a paged list with pull-to-refresh and load-more. The
 * activity inflates the layout and sets up the loader layout's loading, empty and error views. It
 * then hands the list adapter and loader layout to an ExchangeHistoryPresenter, which does the
 * loading. Refresh and load-more gestures are posted to the app handler before they reach the
 * presenter. The presenter reports back through a listener that ends the layout's spinners. The
 * presenter is attached before the first refresh is requested.
 */
package com.netease.android.cloudgame.plugin.profit.activity

import adapter.ExchangeHistoryAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.RefreshRecyclerBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.profit.presenter.ExchangeHistoryPresenter
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.getResString
import res.StringRes

@Route(path = "/profit/ExchangeHistoryActivity")
class ExchangeHistoryActivity : BaseActivity() {
    private lateinit var binding: RefreshRecyclerBinding
    private lateinit var refreshLoadLayout: RecyclerRefreshLoadLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var presenter: ExchangeHistoryPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RefreshRecyclerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        normalActionBar?.setMessage(getResString(StringRes.exchange_history_title))

        // The lambda reads presenter only when retry is tapped, so it is safe that presenter is
        // assigned further down in onCreate.
        binding.loaderLayout.setRetryListener {
            presenter.refresh()
        }
        binding.loaderLayout.setLoadingView(LoaderLayout.LoadingView(this))
        // The empty state shows only the description text, because its retry button is hidden.
        binding.loaderLayout.setEmptyView(LoaderLayout.EmptyView(this).apply {
            setDescText(getResString(StringRes.exchange_history_empty))
            setRetryVisibility(View.GONE)
        })
        binding.loaderLayout.setErrorView(LoaderLayout.ErrorView(this))

        refreshLoadLayout = binding.refreshLayout
        refreshLoadLayout.setRefreshView(RefreshLoadingView(this))
        refreshLoadLayout.setLoadView(RefreshLoadingView(this))
        recyclerView = binding.recyclerView
        val adapter = ExchangeHistoryAdapter(this)
        recyclerView.adapter = adapter
        // A null item animator turns off RecyclerView's default add, remove and change animations
        // for this list.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The presenter gets the same adapter the RecyclerView shows and the loader layout whose
        // views were set up above.
        presenter = ExchangeHistoryPresenter(adapter, binding.loaderLayout)
        refreshLoadLayout.setRefreshLoadListener(object : RecyclerRefreshLoadLayout.RefreshLoadListener {
            override fun refresh(): Boolean {
                // The presenter call is queued on the handler, so this callback returns true at
                // once and the request starts on a later message.
                CGApp.getHandler().post {
                    presenter.refresh()
                }
                return true
            }

            override fun loadMore(): Boolean {
                CGApp.getHandler().post {
                    presenter.loadMore()
                }
                return true
            }
        })
        presenter.setListener(object : RefreshLoadListDataPresenter.ListDataListener {
            override fun finishLoadMore(success: Boolean) {
                refreshLoadLayout.finishLoad(success)
            }

            // hasMore and success are ignored here: after every refresh the spinner is closed and
            // the list scrolls back to the first row.
            override fun finishRefresh(success: Boolean, hasMore: Boolean) {
                refreshLoadLayout.finishRefresh()
                recyclerView.smoothScrollToPosition(0)
            }
        })
        // attach comes before refresh in this order, so the presenter is bound to the activity
        // when the first load starts.
        presenter.attach(this)
        presenter.refresh()
    }

}
