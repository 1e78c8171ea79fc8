/*
 * Builds the broadcast section of a game detail page: a hot tab and a new tab, each holding a feed
 * list, an optional row of filter tags, and an optional horizontal strip of related topics.
 * onAttach sets these up in a fixed order. It creates both feed presenters, adds their views as
 * tabs, builds the filter tags, selects the first tab and then asks for related topics. Tab
 * callbacks attach or refresh the matching feed. A filter choice pushes one feed type into both
 * feeds. setSelectedTag only stores a name, so it must be called before onAttach to take effect.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.BroadcastApi
import app.binding2.RefreshRecyclerBinding
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.commonui.view.CommonExpandAdapter
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.commonui.view.SpacingItemDecoration
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastRelatedTopicAdapter
import com.netease.android.cloudgame.plugin.broadcast.presenter.BroadcastHotFeedListPresenter
import com.netease.android.cloudgame.plugin.broadcast.presenter.BroadcastNormalFeedListPresenter
import com.netease.android.cloudgame.plugin.game.R
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import app.binding5.IdsTabPagerBinding
import app.contract.ViewController
import logging.Logger
import app.report.ReportServiceHolder
import router.Router
import app.res2.ServiceLocator
import app.device.CustomizeSettings

// 游戏详情页内聊攻略
class GameDetailBroadcastPresenter(
    val gameDetail: GameDetailInfo,
    lifecycleOwner: LifecycleOwner,
    private val binding: IdsTabPagerBinding,
) : AbstractViewPresenter(lifecycleOwner, binding.root), MultiTabHelper.TabListener {

    private val logTag = "GameDetailBroadcastPresenter"
    /**
     * Read from customize settings, with -1 as the default. requestRelatedTopics only fetches
     * topics while this value equals -1.
     */
    private val relatedTopicPosition = CustomizeSettings.getIntOrDefault("broadcast", "detail_related_topic_position", -1)
    private var tabPresenter: MultiTabHelper? = null
    /**
     * The list index of a tag decides the feed type, so the order in which setupFilterTags adds
     * tags matters.
     */
    private val filterTags = ArrayList<BroadcastFilterTag>()
    private var hotFeedPresenter: BroadcastHotFeedListPresenter? = null
    private var normalFeedPresenter: BroadcastNormalFeedListPresenter? = null
    /**
     * Read only by setupFilterTags, which runs once inside onAttach.
     */
    private var selectedTag: String? = null

    private fun requestRelatedTopics() {
        Logger.info(logTag, "related topic position: $relatedTopicPosition")
        if (relatedTopicPosition == -1) {
            // A missing game tag code is sent as an empty string. Failures are dropped because
            // onFail is null.
            ServiceLocator.getService("broadcast", BroadcastApi::class.java).getRelatedTopics(
                    topic = null,
                    gameCode = gameDetail.gameInfo?.tagCode ?: "",
                    onSuccess = { showRelatedTopics(it) },
                    onFail = null
            )
        }
    }

    private fun showRelatedTopics(list: List<BroadcastTopic>) {
        Logger.info(logTag, "related topics $list")
        if (list.isEmpty()) {
            return
        }
        // The stub is inflated only here, so an empty topic list leaves it uninflated. The title
        // is formatted with the topic count, so three topics fill the string with 3.
        val view = binding.emptyStub.inflate()
        view.findViewById<TextView>(R.id.related_topic_title).text = formatResString(R.string.broadcast_detail_related_topic, list.size)
        val topicList = view.findViewById<RecyclerView>(R.id.related_topic_list)
        topicList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val decoration = GridSpacingItemDecoration()
        topicList.addItemDecoration(decoration.setSpacingInsets(6.dp(), 0, 16.dp(), 0))
        val adapter = BroadcastRelatedTopicAdapter(context)
        adapter.setTopicClickListener(object : BroadcastRelatedTopicAdapter.OnTopicClickListener {
            override fun onTopicClick(topic: BroadcastTopic) {
                // A topic without content has nothing to route to, so the click produces neither
                // navigation nor a report.
                if (topic.content.isNullOrEmpty()) {
                    return
                }
                Router.getInstance().build("/broadcast/BroadcastTopicActivity")
                        .withString("TOPIC_CONTENT", topic.content)
                        .withString("LOG_SOURCE", BroadcastFeedAdapter.Source.detail.name)
                        .navigation(adapter.context)
                // The click report reuses the page source name used for navigation, so the two can
                // be matched.
                ReportServiceHolder.getReportService().userV2("broadcast_topic_recommend_click", HashMap<String, Any>().also {
                    it["page"] = BroadcastFeedAdapter.Source.detail.name
                    it["topic"] = topic.content ?: ""
                    it["gamecode"] = gameDetail.gameInfo?.tagCode ?: ""
                })
            }
        })
        // The adapter gets its click listener before it is attached, and its items are set and
        // fully refreshed right after.
        topicList.adapter = adapter
        (topicList.adapter as BroadcastRelatedTopicAdapter).setItems(list)
        (topicList.adapter as BroadcastRelatedTopicAdapter).notifyDataSetChanged()
        // Sent once for each successful non-empty response, and lists the content of every topic
        // shown.
        ReportServiceHolder.getReportService().userV2("broadcast_topic_recommend_show", HashMap<String, Any>().also {
            it["topics"] = list.map { topic -> topic.content }
            it["page"] = BroadcastFeedAdapter.Source.detail.name
            it["gamecode"] = gameDetail.gameInfo?.tagCode ?: ""
        })
    }

    private fun setupFilterTags() {
        // The first tag always sits at index 0. A second tag, if added, sits at index 1, which the
        // interceptor maps to the GY type.
        filterTags.add(BroadcastFilterTag("综合"))
        // 仅指定游戏提供演奏助手筛选
        if (equalsNonEmpty(gameDetail.gameInfo?.params?.pianoKey
                        ?: "", "gy") || equalsNonEmpty(gameDetail.gameInfo?.params?.pianoKey
                        ?: "", "nsh")) {
            // Both checks must pass: pianoKey must equal one of the two fixed keys, and
            // ViewController must report the view for that key as visible.
            if (ServiceLocator.getService(ViewController::class.java).isViewVisible(gameDetail.gameInfo?.params?.pianoKey
                            ?: "")) {
                filterTags.add(BroadcastFilterTag("演奏助手"))
            }
        }
        // With only the first tag there is no filter row. The tabs are pinned to the parent's left
        // edge, their right constraint is cleared, and the filter row's visibility is left
        // untouched.
        if (filterTags.size <= 1) {
            val params = binding.tabs.layoutParams as ConstraintLayout.LayoutParams
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            params.rightToRight = ConstraintLayout.LayoutParams.UNSET
            binding.tabs.layoutParams = params
            return
        }
        binding.recyclerView.visibility = View.VISIBLE
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(0, 8.dp()))
        val adapter = CommonExpandAdapter<BroadcastFilterTag>(context)
        adapter.setItems(filterTags)
        // Returning false rejects the tag change. While either feed is still loading, the current
        // selection stays.
        adapter.setExpandInterceptor { item ->
            if (hotFeedPresenter?.isLoading == true) {
                Logger.info(logTag, "isLoading, select invalid")
                return@setExpandInterceptor false
            }
            if (normalFeedPresenter?.isLoading == true) {
                Logger.info(logTag, "isLoading, select invalid")
                return@setExpandInterceptor false
            }

            // Index 1 gives GY's ordinal and any other index gives -1. Both presenters get the
            // same value, so the hot and new lists filter alike.
            val type = if (filterTags.indexOf(item) == 1) BroadcastFeedItem.Type.GY.ordinal else -1
            hotFeedPresenter?.filterFeedType = type
            normalFeedPresenter?.filterFeedType = type

            if (type == BroadcastFeedItem.Type.GY.ordinal) {
                ReportServiceHolder.getReportService().userV2("broadcast_detail_music", HashMap<String, Any>().also {
                    it["tagcode"] = gameDetail.gameInfo?.tagCode ?: ""
                })
            }

            // Each feed reloads through its own method name: refresh for hot and refreshList for
            // new.
            hotFeedPresenter?.refresh()
            normalFeedPresenter?.refreshList()
            true
        }
        binding.recyclerView.setExpandAdapter(adapter)
        if (!selectedTag.isNullOrEmpty()) {
            // indexOf uses the overridden equals, which compares names. An unknown name gives -1,
            // which coerceAtLeast turns into 0, the first tag.
            binding.recyclerView.setSelectedIndex(filterTags.indexOf(BroadcastFilterTag(selectedTag!!)).coerceAtLeast(0))
        } else {
            binding.recyclerView.setSelectedIndex(0)
        }
    }

    override fun onAttach() {
        super.onAttach()

        // Tab order is fixed here: tab 0 is hot and tab 1 is new. onSelected and onReselected rely
        // on these positions.
        tabPresenter = MultiTabHelper(binding.pager, binding.tabs)
        val hotBinding = RefreshRecyclerBinding.inflate(LayoutInflater.from(context))
        // The feed presenters must exist before setupFilterTags runs, because its interceptor
        // reads them.
        hotFeedPresenter = BroadcastHotFeedListPresenter(lifecycleOwner, hotBinding, BroadcastFeedAdapter.Source.detail,
                gameCode = gameDetail.gameInfo?.tagCode ?: "")
        tabPresenter!!.addTab(getResString(R.string.broadcast_tab_hot), hotBinding.root)

        val binding2 = RefreshRecyclerBinding.inflate(LayoutInflater.from(context))
        normalFeedPresenter = BroadcastNormalFeedListPresenter(lifecycleOwner, binding2, BroadcastFeedAdapter.Source.detail,
                gameCode = gameDetail.gameInfo?.tagCode ?: "")
        tabPresenter!!.addTab(getResString(R.string.broadcast_tab_new), binding2.root)
        tabPresenter!!.setListener(this)
        tabPresenter!!.setPagingEnabled(false)
        tabPresenter!!.setSmoothScroll(false)
        tabPresenter!!.setNestedScrollEnabled(true)

        setupFilterTags()
        // The first tab is selected explicitly only after both tabs and the filter row exist.
        binding.tabs.selectTab(binding.tabs.getTabAt(0))
        // Topics are requested last, so the stub is inflated after the tabs are in place.
        requestRelatedTopics()
    }

    override fun onDetach() {
        super.onDetach()
        // The child presenters are attached in onSelected, not by super, so they are detached here
        // as well.
        hotFeedPresenter?.onDetach()
        normalFeedPresenter?.onDetach()
    }

    override fun onSelected(position: Int, isUser: Boolean) {
        super.onSelected(position, isUser)
        Logger.info(logTag, "select index $position")
        // Position 0 attaches the hot feed on a user selection and otherwise only reports.
        // Position 1 attaches the new feed on a user selection and reports in every case.
        when (position) {
            0 -> {
                if (isUser) {
                    hotFeedPresenter?.onAttach()
                } else {
                    ReportServiceHolder.getReportService().userV2("broadcast_sort", HashMap<String, Any>().also {
                        it["page"] = BroadcastFeedAdapter.Source.detail.name
                        it["rank"] = "recommend"
                    })
                }
            }
            1 -> {
                if (isUser) {
                    normalFeedPresenter?.onAttach()
                }
                ReportServiceHolder.getReportService().userV2("broadcast_sort", HashMap<String, Any>().also {
                    it["page"] = BroadcastFeedAdapter.Source.detail.name
                    it["rank"] = "new"
                })
            }
        }
    }

    override fun onReselected(position: Int) {
        super.onReselected(position)
        Logger.info(logTag, "reselect index $position")
        // Reselecting a tab reloads only that tab's list. The current filter type stays set on
        // both presenters.
        when (position) {
            0 -> hotFeedPresenter?.refresh()
            1 -> normalFeedPresenter?.refreshList()
        }
    }

    fun onSwitchIn() {
        Logger.info(logTag, "onSwitchIn")
        // Does nothing if called before onAttach, since tabPresenter is still null then.
        tabPresenter?.updateNestedScrolling()
    }

    fun setSelectedTag(tag: String?) {
        selectedTag = tag
    }

    /**
     * Equality by name lets indexOf find a tag when given a fresh instance built from the stored
     * selectedTag string.
     */
    inner class BroadcastFilterTag(private val tagName: String) : CommonExpandAdapter.TagProvider {
        override fun getTagName(): String {
            return tagName
        }

        override fun equals(other: Any?): Boolean {
            return equalsNonEmpty(tagName, (other as BroadcastFilterTag).tagName)
        }
    }
}
