/*
 * Shows a paged list of news banners and reacts to taps on them, built on BaseListPresenter, which
 * calls refreshData and loadMoreData. Both requests go through the sheetmusic
 * ScoreHistoryService.loadNews call with the session key, a page number and pageSize. Their
 * callbacks feed the base class's success or error handlers. Each successful response advances
 * currentPage, which the next load-more request uses. Taps from NewsListAdapter are reported first
 * and then routed by the item's clickAction.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import androidx.lifecycle.LifecycleOwner
import app.sheetmusic.binding.SheetmusicRefreshListBinding
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.sheetmusic.adapter.NewsListAdapter
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService
import com.netease.android.cloudgame.utils.dpToPx
import app.res2.ServiceLocator
import plugin.sheetmusic.model.BannerItem
import plugin.sheetmusic.model.InformationList
import plugin.sheetmusic.model.SheetMusicEvents
import app.report.ReportServiceHolder
import sheetmusic.SheetMusicShareUtils
import java.util.HashMap

class NewsListPresenter(lifecycleOwner: LifecycleOwner, binding: SheetmusicRefreshListBinding) :
    BaseListPresenter<BannerItem>(lifecycleOwner, binding) {

    /**
     * The click is reported before routing, so it is logged even when the link is empty. It is
     * also logged when the action is neither "link" nor "popup", and in those cases nothing else
     * happens.
     */
    private fun handleNewsClick(item: BannerItem) {
        ReportServiceHolder.getService().report("piano_news_click", HashMap<String, Any>().apply {
            put("gamecode", SheetMusicShareUtils.getSessionKey(context))
            put("news_id", item.id ?: "")
            SheetMusicShareUtils.appendCommonParams(this, context)
            SheetMusicShareUtils.addMusicSheetCode(this)
        })

        when (item.clickAction) {
            "link" -> {
                val link = item.linkUrl
                if (link.isNullOrEmpty()) {
                    return
                }
                // Any URL starting with "http", https included, opens as a detail page; any other
                // non-empty string goes to the plugin link handler.
                if (link.startsWith("http")) {
                    // 跳转到网页
                    SheetMusicEvents.DISPATCHER.postDetail(context, item)
                } else {
                    // 跳转到其它动作链接
                    ServiceLocator.getService(IPluginLink::class.java).openLink(context, link)
                }
            }

            "popup" -> {
                // 显示弹窗内容
                SheetMusicEvents.DISPATCHER.postEditor(context, item)
            }
        }
    }

    /**
     * Missing informations count as an empty page. currentPage only moves on success, so a failed
     * load-more asks again for the same page.
     */
    private fun onRefreshSuccess(data: InformationList) {
        val list = data.informations ?: emptyList()
        onRefreshSuccess(list)
        currentPage += 1
    }

    /**
     * The error code is dropped; only the message reaches the base class.
     */
    private fun onRefreshError(code: Int, msg: String?) {
        onRefreshError(msg)
    }


    private fun onLoadMoreSuccess(data: InformationList) {
        val list = data.informations ?: emptyList()
        onLoadMoreSuccess(list)
        currentPage += 1
    }

    private fun onLoadMoreError(code: Int, msg: String?) {
        onLoadError(msg)
    }

    // 刷新
    override fun refreshData() {
        // Refresh always asks for page 0, whatever currentPage holds.
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java)
            .loadNews(
                SheetMusicShareUtils.getSessionKey(context), 0, pageSize,
                { onRefreshSuccess(it) }, { code, msg -> onRefreshError(code, msg) }
            )
    }

    override fun loadMoreData() {
        ServiceLocator.getService("sheetmusic", ScoreHistoryService::class.java)
            .loadNews(
                SheetMusicShareUtils.getSessionKey(context), currentPage, pageSize,
                { onLoadMoreSuccess(it) }, { code, msg -> onLoadMoreError(code, msg) }
            )
    }

    override fun onAttach() {
        super.onAttach()
        // Adds 12 dp of top spacing to each item.
        binding.recyclerView.addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(0, 12.dpToPx(context), 0, 0))
    }

    override fun createAdapter(): HeaderFooterRecyclerAdapter<*, BannerItem> {
        return NewsListAdapter(context).also {
            it.setOnItemClick { item ->
                handleNewsClick(item)
            }
        }
    }

}
