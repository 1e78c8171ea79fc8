/*
 * Event data pairing a clicked search result's game with its click action.
 */
package search

import com.netease.android.cloudgame.plugin.export.data.GameInfo

data class SearchGameResultClickEvent(
  val gameInfo: GameInfo,
  val clickAction: String
)
