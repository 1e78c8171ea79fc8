package com.netease.android.cloudgame.plugin.game.adapter.recommend

import app.recommend.RecommendationInfo
import app.report.ReportServiceHolder

/**
 * Reports clicks on the Game tab's recommendation cards: which recommendation, which of its
 * entries and what part of the card (the card itself, its action button or an activity banner).
 */
object GameRecommendRecorder {
    fun recordGameClick(info: RecommendationInfo, item: RecommendationInfo.GameRecommendItem) =
        record("game", info, item)

    fun recordActionClick(info: RecommendationInfo, item: RecommendationInfo.GameRecommendItem) =
        record("action", info, item)

    fun recordActivityClick(info: RecommendationInfo, item: RecommendationInfo.GameRecommendItem) =
        record("activity", info, item)

    private fun record(target: String, info: RecommendationInfo, item: RecommendationInfo.GameRecommendItem) {
        ReportServiceHolder.getService().userV2("main_recommendation_click", mapOf(
            "recommendation_id" to (info.mainRecommendationId ?: ""),
            "recommendation_info_id" to (item.mainRecommendationInfoId ?: ""),
            "game_code" to (item.linkGame?.gameCode ?: ""),
            "click_target" to target,
        ))
    }
}
