/*
 * Builds one recommendation card view from a recommendation and one of its items, with the display
 * game supplying what is shown and the link game driving navigation and the action button. A card
 * click records the click, opens the link game's detail page and, when the display game has a gift
 * pack, posts a gift-pack remind whose callback hides this card's gift icon. Tags, summary and
 * jump tip are filled in that order, and which of them are present decides their visibility and
 * which one gets the 76dp end margin. The action button receives a state built from link game
 * fields before its click listener can use it.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.game.view.GameActionButton
import com.netease.android.cloudgame.plugin.game.view.GameJumpTipView
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.isNotEmpty
import com.netease.android.cloudgame.utils.booleanOrFalse
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.binding5.GameJumpCardBinding
import app.ids.ColorIds
import app.ids.DrawableIds
import app.ids.GameModule
import app.gift.GiftPackApi
import app.recommend.RecommendationInfo
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

object GameMode1Adapter {
    fun createView(
        context: Context,
        container: ViewGroup,
        recommendationInfo: RecommendationInfo,
        item: RecommendationInfo.GameRecommendItem
    ): View {
        // Inflated with attachToRoot false, so the caller must add the returned root to a parent
        // itself.
        val binding = GameJumpCardBinding.inflate(LayoutInflater.from(context), container, false)
        val gameInfo = item.displayGame
        val gameLink = item.linkGame
        binding.root.setDebouncedClickListener {
            GameRecommendRecorder.recordGameClick(recommendationInfo, item)
            GameModule.getInstance().jumpToGameDetail(context, gameLink?.gameCode, ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name, null)
            if (gameInfo?.giftPackExits.booleanOrFalse()) {
                // Hide the gift badge once the present request succeeds
                ServiceLocator.getService("present", GiftPackApi::class.java)
                    .postViewGiftPackRemind(2, null, gameInfo?.gameCode) {
                        // The callback captures this binding, so only this card's gift icon is
                        // hidden, and only after the request answers.
                        binding.gameIcon.visibility = View.GONE
                    }
            }
        }
        ImageLoader.glideLoader.displayUrlWithPlaceholder(context, binding.cardIcon, gameInfo?.recommendSmallIcon, ColorIds.placeholder)
        // The arrow shows only for the exact type "pc"; a null link game counts as not pc.
        val isStartOnPC = gameLink?.gameType == "pc"
        binding.arrowIcon.visibility = if (isStartOnPC) View.VISIBLE else View.GONE
        binding.titleText.text = gameInfo?.name
        // A null tag list gives null == false, which is false, so only a non-null, non-empty list
        // counts as having tags.
        val hasTags = gameInfo?.recommendTags?.isEmpty() == false
        val hasJumpTip = gameInfo?.jumpLink.isNotEmpty() || gameInfo?.jumpLinkText.isNotEmpty()
        if (hasTags && hasJumpTip) {
            // This writes to the item's display game itself, so hasDesc below becomes false and
            // the summary stays null if this item is rendered again.
            gameInfo?.summary = null
        }
        if (hasTags) {
            binding.gameTags.visibility = View.VISIBLE
            binding.gameTags.removeAllViews()
            gameInfo?.recommendTags?.forEach { tag ->
                val tagView = TextView(context)
                tagView.setBackgroundResource(DrawableIds.tagBackground)
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                tagView.setPadding(8.dpToPx(), 0, 8.dpToPx(), 0)
                tagView.setTextColor(getColor(ColorIds.tagText))
                tagView.gravity = Gravity.CENTER
                tagView.text = tag
                tagView.maxLines = 1
                // Each tag wraps its text width at a fixed 20dp height.
                binding.gameTags.addView(tagView, ViewGroup.LayoutParams.WRAP_CONTENT, 20.dpToPx())
            }
            binding.gameTags.layoutParams = (binding.gameTags.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                marginEnd = 76.dp2px()
            }
        } else {
            binding.gameTags.visibility = View.GONE
            binding.gameTags.removeAllViews()
        }
        val hasDesc = gameInfo?.summary.isNullOrEmpty().not()
        if (hasDesc) {
            binding.descText.visibility = View.VISIBLE
            binding.descText.text = gameInfo?.summary
            binding.descText.layoutParams = (binding.descText.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                // The 76dp margin goes to the first present line: tags alone get it, a summary
                // without tags gets it, and a summary under tags gets 0.
                marginEnd = if (hasTags) 0 else 76.dp2px()
            }
        } else {
            binding.descText.visibility = View.GONE
        }
        if (hasJumpTip) {
            binding.tipHighlight.visibility = View.VISIBLE
            binding.tipHighlight.bind(GameJumpTipView.StyleId.largeStyleId,
                gameInfo?.jumpIcon,
                gameInfo?.jumpText,
                gameInfo?.jumpLinkText,
                gameInfo?.jumpLink) {
                // An empty game_code is sent when the display game or its code is null.
                ReportServiceHolder.service.reportEvent("game_tab_recommend_tool_click", hashMapOf("game_code" to (gameInfo?.gameCode ?: "")))
            }
            // This exposure event fires on every createView call that shows a tip, separately from
            // the click event above.
            ReportServiceHolder.service.reportEvent("game_tab_recommend_tool", hashMapOf("game_code" to (gameInfo?.gameCode ?: "")))
            binding.tagRow.layoutParams = (binding.tagRow.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                // The tip row takes the 76dp margin only when neither tags nor a summary is shown.
                marginEnd = if (hasTags || hasDesc) 0 else 76.dp2px()
            }
        } else {
            binding.tipHighlight.visibility = View.GONE
        }
        binding.gameIcon.visibility = if (gameInfo?.giftPackExits.booleanOrFalse()) View.VISIBLE else View.GONE
        // With a null link game every boolean here is false, playCount is 0 and the other fields
        // are null, while roomId is always "recommendation".
        val actionBtnState = GameActionButton.GameActionButtonState().apply {
            gameId = gameLink?.gameCode
            status = gameLink?.status
            packageName = gameLink?.reservationStatus
            isFree = gameLink?.isReserved ?: false
            roomId = "recommendation"
            queued = gameLink?.isLimitTime ?: false
            downloadInfo = gameLink?.gameDownloadInfo
            isVip = gameLink?.skipDetailPage ?: false
            playCount = gameLink?.openType ?: 0
            coverUrl = gameLink?.openContent
            platform = gameLink?.gameOpenAction
            gameName = gameLink?.gameOpenActionGameCode
            queueKey = gameLink?.gameType
        }
        binding.actionBtn.setState(actionBtnState)
        // The button acts on the state set just above, so setState has to run before any click.
        binding.actionBtn.setDebouncedClickListener {
            GameRecommendRecorder.recordActionClick(recommendationInfo, item)
            binding.actionBtn.onButtonClick()
        }
        return binding.root
    }
}
