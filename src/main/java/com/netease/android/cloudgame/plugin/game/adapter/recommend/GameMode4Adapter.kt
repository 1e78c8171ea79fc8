/*
 * Builds a mid-size recommendation card for one game item as a one-off view. The jump tip row is
 * shown only when displayGame has jump text or jump link text. Showing it reports an exposure
 * event at build time, and a click on it reports a tool-click event with the game code. The mid
 * icon is then updated with a flag taken from that visibility. The title is set, and the info area
 * and outer layout are wired to open the detail page or trigger the action button, each after
 * recording the click.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding5.GameMidBinding
import app.ids.GameModule
import app.recommend.RecommendationInfo
import app.report.ReportServiceHolder
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.game.view.GameActionButton
import com.netease.android.cloudgame.plugin.game.view.GameJumpTipView
import com.netease.android.cloudgame.utils.isNotEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener

object GameMode4Adapter {

    fun createView(
        context: Context,
        parent: ViewGroup,
        recommendationInfo: RecommendationInfo,
        item: RecommendationInfo.GameRecommendItem
    ): View {
        val binding = GameMidBinding.inflate(LayoutInflater.from(context), parent, false)
        val displayGame = item.displayGame
        // Either text being non-empty is enough to show the tip, whatever the icon and link hold.
        if (displayGame?.jumpText.isNotEmpty() || displayGame?.jumpLinkText.isNotEmpty()) {
            binding.jumpTipView.visibility = View.VISIBLE
            binding.jumpTipView.bind(
                GameJumpTipView.StyleId.smallStyleId,
                displayGame?.jumpIcon,
                displayGame?.jumpText,
                displayGame?.jumpLinkText,
                displayGame?.jumpLink
            ) {
                // A null game code is sent as an empty string, so the report map never holds a
                // null value.
                ReportServiceHolder.getService().userV2(
                    "game_tab_recommend_tool_click",
                    hashMapOf("game_code" to (displayGame?.gameCode ?: ""))
                )
            }
            // This exposure event fires every time the card is built, inside the visible branch
            // only.
            ReportServiceHolder.getService().userV2(
                "game_tab_recommend_tool",
                hashMapOf("game_code" to (displayGame?.gameCode ?: ""))
            )
        } else {
            // Hidden cards use GONE, so the tip takes no layout space.
            binding.jumpTipView.visibility = View.GONE
        }
        // The flag is true exactly when the jump tip is hidden. This line must therefore run after
        // the visibility branch above, or the icon would get a stale value.
        binding.midIconView.update(item, binding.jumpTipView.visibility != View.VISIBLE)
        binding.textView.text = item.displayGame?.name
        binding.infoLayout.setDebouncedClickListener {
            GameRecommendRecorder.recordGameClick(recommendationInfo, item)
            GameModule.getInstance().jumpToGameDetail(context, item.linkGame?.gameCode, ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name, null)
        }
        // The same linkGame-to-state mapping as the other recommendation cards. With a null
        // linkGame, each field gets false, 0 or null, and roomId stays recommendation.
        val actionButtonState = GameActionButton.GameActionButtonState()
        actionButtonState.gameId = item.linkGame?.gameCode
        actionButtonState.status = item.linkGame?.status
        actionButtonState.packageName = item.linkGame?.reservationStatus
        actionButtonState.isFree = item.linkGame?.isReserved ?: false
        actionButtonState.roomId = "recommendation"
        actionButtonState.queued = item.linkGame?.isLimitTime ?: false
        actionButtonState.downloadInfo = item.linkGame?.gameDownloadInfo
        actionButtonState.isVip = item.linkGame?.skipDetailPage ?: false
        actionButtonState.playCount = item.linkGame?.openType ?: 0
        actionButtonState.coverUrl = item.linkGame?.openContent
        actionButtonState.platform = item.linkGame?.gameOpenAction
        actionButtonState.gameName = item.linkGame?.gameOpenActionGameCode
        actionButtonState.queueKey = item.linkGame?.gameType
        binding.actionButton.setState(actionButtonState)
        // Records the action click before handing it to the button, which acts on the state set
        // just above.
        binding.layout.setDebouncedClickListener {
            GameRecommendRecorder.recordActionClick(recommendationInfo, item)
            binding.actionButton.onButtonClick()
        }
        return binding.root
    }
}
