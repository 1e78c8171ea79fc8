/*
 * Builds a two-tab topic feed page, hot first and newest second, each tab holding its own
 * RefreshRecyclerBinding and feed list presenter for the given topicId. MultiTabHelper drives the
 * ViewPager and TabLayout and reports tab changes back to this presenter through TabListener.
 * Child presenters are attached from onSelected when a tab is chosen by the user, detached
 * together in onDetach, and sort events are reported to the report service from the same callback.
 */
package com.netease.android.cloudgame.plugin.broadcast.presenter

import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import app.binding2.RefreshRecyclerBinding
import app.binding2.TopicFooterBinding
import app.report.ReportServiceHolder
import app.res.idsB.StringIds
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.getResString
import logging.Logger

class BroadcastTopicPresenter(
    private val topicId: String,
    lifecycleOwner: LifecycleOwner,
    private val binding: TopicFooterBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root), MultiTabHelper.TabListener {

    /**
     * Created in onAttach; the non-null assertions below depend on that order.
     */
    private var tabHelper: MultiTabHelper? = null
    private var hotPresenter: BroadcastHotFeedListPresenter? = null
    private var normalPresenter: BroadcastNormalFeedListPresenter? = null
    private val logTag = "BroadcastTopicFeedPresenter"

    override fun onAttach() {
        super.onAttach()
        tabHelper = MultiTabHelper(binding.viewPager, binding.tabLayout)
        val hotBinding = RefreshRecyclerBinding.inflate(LayoutInflater.from(context))
        hotPresenter = BroadcastHotFeedListPresenter(
            lifecycleOwner,
            hotBinding,
            BroadcastFeedAdapter.Source.topic,
            topicId
        )
        // Tab order matters: the hot list is added first and so is index 0 in onSelected, the
        // newest list is index 1.
        tabHelper!!.addTab(getResString(StringIds.broadcast_topic_hot), hotBinding.root)

        val normalBinding = RefreshRecyclerBinding.inflate(LayoutInflater.from(context))
        normalPresenter = BroadcastNormalFeedListPresenter(
            lifecycleOwner,
            normalBinding,
            BroadcastFeedAdapter.Source.topic,
            topicId
        )
        tabHelper!!.addTab(getResString(StringIds.broadcast_topic_new), normalBinding.root)
        // The listener is set before the initial selection so that selecting tab 0 can reach
        // onSelected.
        tabHelper!!.setListener(this)
        // init selection
        binding.tabLayout.selectTab(binding.tabLayout.getTabAt(0))
    }

    override fun onDetach() {
        super.onDetach()
        // Both child presenters are detached here even if onSelected never attached one of them.
        hotPresenter?.onDetach()
        normalPresenter?.onDetach()
    }

    override fun onSelected(index: Int, isByUser: Boolean) {
        super.onSelected(index, isByUser)
        Logger.info(logTag, "select index $index")
        when (index) {
            0 -> {
                // For the hot tab, a user selection attaches the list and any other selection only
                // reports the "recommend" sort event.
                if (isByUser) {
                    hotPresenter?.onAttach()
                } else {
                    ReportServiceHolder.getService().reportEvent(
                        "broadcast_sort", HashMap<String, Any>().apply {
                            put("page", BroadcastFeedAdapter.Source.topic.name)
                            put("rank", "recommend")
                        }
                    )
                }
            }

            1 -> {
                // For the newest tab the "new" sort event is reported on every selection, while
                // the list is attached only for user selections.
                if (isByUser) {
                    normalPresenter?.onAttach()
                }
                ReportServiceHolder.getService().reportEvent(
                    "broadcast_sort", HashMap<String, Any>().apply {
                        put("page", BroadcastFeedAdapter.Source.topic.name)
                        put("rank", "new")
                    }
                )
            }
        }
    }
}
