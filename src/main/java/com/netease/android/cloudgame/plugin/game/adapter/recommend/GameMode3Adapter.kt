/*
 * Builds one stand-alone recommendation card for a single game item; the view is created per call
 * and not recycled. It inflates GameTypeBinding and fills the icon, type tag, title and gift
 * marker from displayGame. It configures the action button from linkGame. Two debounced click
 * targets are wired: the info area records a game click and opens the game detail page, and the
 * outer layout records an action click and forwards it to the action button. The root is inflated
 * without attaching it to parent, so the caller must add it.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding5.GameTypeBinding
import app.ids.ColorIds
import app.ids.GameModule
import app.gift.GiftPackApi
import app.recommend.RecommendationInfo
import app.res2.ServiceLocator
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.game.view.GameActionButton
import com.netease.android.cloudgame.utils.booleanOrFalse
import com.netease.android.cloudgame.utils.setDebouncedClickListener

object GameMode3Adapter {

    fun createView(
        context: Context,
        parent: ViewGroup,
        recommendationInfo: RecommendationInfo,
        item: RecommendationInfo.GameRecommendItem
    ): View {
        val binding = GameTypeBinding.inflate(LayoutInflater.from(context), parent, false)

        // The click is recorded before navigating. The gift-pack remind request is sent only when
        // giftPackExits is true; booleanOrFalse treats null as false.
        binding.infoLayout.setDebouncedClickListener {
            GameRecommendRecorder.recordGameClick(recommendationInfo, item)
            GameModule.getInstance().jumpToGameDetail(context, item.linkGame?.gameCode, ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name, null)
            if (item.displayGame?.giftPackExits.booleanOrFalse()) {
                ServiceLocator.getService("present", GiftPackApi::class.java)
                    .postViewGiftPackRemind(
                        2,
                        null,
                        item.displayGame?.gameCode,
                        SimpleHttp.ResponseCallback<SimpleHttp.Response> {
                            // The gift marker is hidden only when the remind request's response
                            // callback runs, so it stays visible until then.
                            binding.iconView.visibility = View.GONE
                        }
                    )
            }
        }

        ImageLoader.glideLoader.displayUrlWithPlaceholder(
            context,
            binding.imageView,
            item.displayGame?.recommendSmallIcon,
            ColorIds.categoryIconPlaceholder
        )
        binding.typeTagView.update(
            item.linkGame?.gameCode,
            item.linkGame?.gameType
        )
        binding.titleView.text = item.displayGame?.name
        // Uses the same null-as-false test as the click handler, so the marker and the remind
        // request agree on whether a gift pack exists.
        binding.iconView.visibility =
            if (item.displayGame?.giftPackExits.booleanOrFalse()) View.VISIBLE else View.GONE
        // A fresh state is built from linkGame for every view. If linkGame is null, the boolean
        // fields fall back to false, playCount falls back to 0 and the rest become null. roomId is
        // the fixed string recommendation on every card.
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
        // Records the action click first, then delegates to the button's own click handling, which
        // acts on the state set just above.
        binding.layout.setDebouncedClickListener {
            GameRecommendRecorder.recordActionClick(recommendationInfo, item)
            binding.actionButton.onButtonClick()
        }

        return binding.root
    }
}
