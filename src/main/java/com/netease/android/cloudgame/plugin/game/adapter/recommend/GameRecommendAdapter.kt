/*
 * Top-level adapter for recommendation sections. Each item's recommendationMode string is mapped
 * to a view type, which is the ordinal of a ViewType constant. One delegate per section kind is
 * registered to render that type. filterSupported keeps only items whose mode appears in the map.
 * getItemType falls back to 0, which is MODEL1's ordinal, for unknown modes.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.adapter.TypeDelegateAdapter
import app.recommend.RecommendationInfo
import java.util.HashMap
import java.util.Locale

class GameRecommendAdapter(context: Context, tabId: String) :
    TypeDelegateAdapter<RecyclerView.ViewHolder, RecommendationInfo>(context) {
    /**
     * The ordinal is the view type, and delegates return it from getViewType, as in GROUP.ordinal.
     * Reordering these constants therefore changes every view type value.
     */
    enum class ViewType(vararg models: String) {
        MODEL1,
        MODEL2,
        MODEL3,
        MODEL4,
        MODEL5,
        MODEL6,
        MODEL7,
        GROUP("model10"),  // 组群推荐
        RECOMMEND_ROOM("model8", "model9"), // 房间推荐
        MODEL11,
        MODEL12,
        CREATIVE_WORKSHOP("model13"), //创意工坊
        MODEL15;

        // Without explicit model names the lowercase enum name is used
        val models = if (models.isEmpty()) {
            // For example, MODEL7 maps to "model7". RECOMMEND_ROOM instead claims both "model8"
            // and "model9".
            arrayOf(name.lowercase(Locale.CHINESE))
        } else {
            // A vararg String parameter arrives as Array<out String>, so it is cast to be stored
            // as Array<String>.
            @Suppress("UNCHECKED_CAST")
            models as Array<String>
        }
    }

    companion object {
        fun filterSupported(list: List<RecommendationInfo>): List<RecommendationInfo> {
            return list.filter { typeMap.containsKey(it.recommendationMode) }
        }

        /**
         * Built once on first access. If two constants listed the same model string, the later
         * constant's ordinal would overwrite the earlier one.
         */
        private val itemTypeMap = lazy {
            hashMapOf<String, Int>().apply {
                ViewType.values().forEach { enums ->
                    enums.models.forEach {
                        put(it, enums.ordinal)
                    }
                }
            }
        }

        private val typeMap: HashMap<String, Int>
            get() = itemTypeMap.value
    }

    override fun getItemType(position: Int): Int {
        val item = items[toDataPosition(position)]
        return typeMap.getOrElse(item.recommendationMode) { 0 }
    }

    /**
     * Each delegate answers for the view type it reports, so every enum entry needs a matching
     * delegate here.
     */
    init {
        addDelegate(Model1Delegate(tabId))
        addDelegate(Mode2RecommendAdapter(tabId))
        addDelegate(Mode3RecommendAdapter(tabId))
        addDelegate(Mode4RecommendAdapter(tabId))
        addDelegate(Mode5RecommendAdapter(tabId))
        addDelegate(RecommendModel6Delegate(tabId))
        addDelegate(RecommendModel7Delegate(tabId))
        addDelegate(RecommendRoomDelegate(tabId))
        addDelegate(RecommendGroupDelegate(tabId))
        addDelegate(Model11Delegate(tabId))
        addDelegate(RecommendModel12Delegate(tabId))
        addDelegate(CreativeWorkshopDelegate(tabId))
        addDelegate(RecommendModel15Delegate(tabId))
    }
}
