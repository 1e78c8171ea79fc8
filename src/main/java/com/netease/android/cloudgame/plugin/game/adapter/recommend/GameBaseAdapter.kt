/*
 * Subclasses supply only the content view type, creation and binding, and this class routes the
 * base adapter's item hooks to them. Click reporting needs setRecommendation first: until then the
 * recommendation is null and both report methods send nothing.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.recommend.RecommendationInfo
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter

/**
 * Inner list of one recommendation row: its games as content items. Clicks are reported with
 * the recommendation the row was last given.
 */
abstract class GameBaseAdapter<VH : RecyclerView.ViewHolder>(context: Context) :
    HeaderFooterRecyclerAdapter<VH, RecommendationInfo.GameRecommendItem>(context) {

    /**
     * Only the latest value is kept, so a reused adapter reports clicks against whichever
     * recommendation was set last.
     */
    private var recommendation: RecommendationInfo? = null

    fun setRecommendation(info: RecommendationInfo) {
        recommendation = info
    }

    abstract fun getContentViewType(position: Int): Int

    abstract fun onCreateContentView(parent: ViewGroup, viewType: Int): VH

    /**
     * Empty by default, so a subclass that does not override it binds nothing.
     */
    open fun onBindContentView(holder: VH, position: Int, payloads: MutableList<Any>) {}

    override fun getItemType(position: Int): Int = getContentViewType(position)

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): VH = onCreateContentView(parent, viewType)

    override fun onBindItem(viewHolder: VH, position: Int, payloads: MutableList<Any>) =
        onBindContentView(viewHolder, position, payloads)

    fun reportItemClick(item: RecommendationInfo.GameRecommendItem) {
        recommendation?.let { GameRecommendRecorder.recordGameClick(it, item) }
    }

    fun reportActionClick(item: RecommendationInfo.GameRecommendItem) {
        recommendation?.let { GameRecommendRecorder.recordActionClick(it, item) }
    }
}
