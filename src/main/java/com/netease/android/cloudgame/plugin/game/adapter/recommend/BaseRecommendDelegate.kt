/*
 * Gives every recommendation row the same shared bind: the title is set, the more view is shown or
 * hidden from item.more, and an exposure event is reported with the recommendation id and tab id.
 * Subclasses call super.bindViewHolder before filling their own content. A click on the more view
 * is routed to onMoreClick, which subclasses override to change where it leads.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.activityresult.ApplicationHolder
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.utils.WebViewLauncher
import app.ids.ViewIds
import app.recommend.RecommendationInfo
import app.report.ReportServiceHolder

abstract class BaseRecommendDelegate<VH : BaseRecommendDelegate.BaseViewHolder, T : RecommendationInfo>(
    val tabId: String? = null
) : TypeDelegate<VH, T>() {
    /**
     * Both views are looked up by id and may be null when a row layout lacks them, so every use
     * goes through a safe call.
     */
    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView? = view.findViewById(ViewIds.title)
        val moreView: TextView? = view.findViewById(ViewIds.more)
    }

    override fun bindViewHolder(holder: VH, item: T, payloads: List<Any>) {
        holder.titleView?.text = item.title
        holder.moreView?.let {
            it.visibility = if (item.more) View.VISIBLE else View.GONE
            addChildClick(holder, it)
        }
        ApplicationHolder.getReportService().userV2("recommendation_expose", mapOf(
            "recommendation_id" to (item.mainRecommendationId ?: ""),
            "tab_id" to (tabId ?: ""),
        ))
    }

    override fun dispatchChildClick(holder: VH, view: View, item: T, position: Int) {
        if (view == holder.moreView) {
            onMoreClick(item)
        } else {
            super.dispatchChildClick(holder, view, item, position)
        }
    }

    open fun onMoreClick(item: T) {
        ReportServiceHolder.getService().userV2("main_recommendation_more_click", mapOf(
            "recommendation_id" to (item.mainRecommendationId ?: ""),
        ))
        // Overrides that do not call super skip both the click report and this web page.
        WebViewLauncher.openFormattedUrl(context, "#/rlist/%s?title=%s", item.mainRecommendationId, item.title)
    }
}
