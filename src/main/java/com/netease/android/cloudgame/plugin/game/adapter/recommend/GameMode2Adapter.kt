/*
 * Adapter that binds recommendation items, taken from the inherited items list, into rounded game
 * cards that all use one content view type. Each bind loads banner and cover images, fills the
 * texts, shows either the jump tip or the tag grid, and gives the action button a state built from
 * link game fields. A card click reports, opens the detail page and, when the game has a gift
 * pack, posts a remind whose callback clears the gift flag on every item with the same game code
 * and then rebinds the whole range. Clicks on the action area report separately and forward to the
 * action button.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.game.view.GameActionButton
import com.netease.android.cloudgame.plugin.game.view.GameJumpTipView
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.isNotEmpty
import com.netease.android.cloudgame.utils.booleanOrFalse
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners
import app.binding5.GameCardBinding
import app.ids.ColorIds
import app.ids.GameModule
import app.ids.StringIds
import app.gift.GiftPackApi
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

class GameMode2Adapter(context: Context) :
    GameBaseAdapter<GameMode2Adapter.GameViewHolder>(context) {

    /**
     * Returns 0 for every position, so onCreateContentView always inflates the same card layout.
     */
    override fun getContentViewType(position: Int): Int {
        return 0
    }

    override fun onCreateContentView(parent: ViewGroup, viewType: Int): GameViewHolder {
        val binding = GameCardBinding.inflate(LayoutInflater.from(context), parent, false)
        return GameViewHolder(binding)
    }

    override fun onBindContentView(holder: GameViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindContentView(holder, position, payloads)
        // The adapter position goes through toDataPosition before it is used to index items.
        val item = items[toDataPosition(position)]
        val binding = holder.binding
        val gameInfo = item.displayGame
        binding.root.setDebouncedClickListener {
            reportItemClick(item)
            GameModule.getInstance().jumpToGameDetail(context, item.linkGame?.gameCode, ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name, null)
            if (gameInfo?.giftPackExits.booleanOrFalse()) {
                // Clear the gift badge on every item of this game once the present request succeeds
                ServiceLocator.getService("present", GiftPackApi::class.java)
                    .postViewGiftPackRemind(2, null, gameInfo?.gameCode) {
                        // The reset matches by game code instead of using this holder, so other
                        // items showing the same game also lose the badge.
                        resetByGameCode(gameInfo?.gameCode.orEmpty())
                    }
            }
        }
        ImageLoader.glideLoader
                .displayUrlWithPlaceholder(context, binding.imageView, gameInfo?.recommendBannerIcon, ColorIds.placeholder)
        // This tests the display game's type, while typeTagView below uses the link game's type.
        val cover = if (gameInfo?.gameType == "pc") gameInfo?.recommendLargeIcon else gameInfo?.recommendSmallIcon
        ImageLoader.glideLoader.displayUrlWithPlaceholder(context, binding.coverImage, cover, ColorIds.placeholder)
        val gameLink = item.linkGame
        binding.typeTagView.update(gameLink?.gameCode, gameLink?.gameType)
        // An empty or null status shows openContent; otherwise reservationCount is formatted, for
        // example 1200 yields the format string filled with 1200, and 0 when it is null.
        val subtitle = if (gameLink?.status.isNullOrEmpty()) gameLink?.openContent else formatResString(StringIds.reservationCountFormat, gameLink?.reservationCount ?: 0L)
        binding.subtitleView.text = subtitle
        binding.priceView.text = gameInfo?.name
        // titleView is hidden whenever the summary is null or empty.
        if (gameInfo?.summary.isNullOrEmpty()) {
            binding.titleView.visibility = View.GONE
        } else {
            binding.titleView.visibility = View.VISIBLE
            binding.titleView.text = gameInfo?.summary
        }
        binding.iconView.visibility = if (gameInfo?.giftPackExits.booleanOrFalse()) View.VISIBLE else View.GONE
        if (gameInfo?.jumpLink.isNotEmpty() || gameInfo?.jumpLinkText.isNotEmpty()) {
            binding.jumpTipView.visibility = View.VISIBLE
            binding.jumpTipView.bind(GameJumpTipView.StyleId.smallStyleId,
                gameInfo?.jumpIcon,
                gameInfo?.jumpText,
                gameInfo?.jumpLinkText,
                gameInfo?.jumpLink) {
                ReportServiceHolder.service.reportEvent("game_tab_recommend_tool_click",
                    hashMapOf("game_code" to (gameInfo?.gameCode ?: "")))
            }
            ReportServiceHolder.service.reportEvent("game_tab_recommend_tool", hashMapOf("game_code" to (gameInfo?.gameCode ?: "")))
        } else {
            binding.jumpTipView.visibility = View.GONE
        }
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
        binding.actionButton.setState(actionBtnState)
        // The listener sits on binding.layout, not the button, and it forwards to the button only
        // after the action click is reported.
        binding.layout.setDebouncedClickListener {
            reportActionClick(item)
            binding.actionButton.onButtonClick()
        }
        // The jump tip and the tag grid never show together, and the early return skips
        // setTagList, so a hidden grid keeps whatever tags it held before.
        if (binding.jumpTipView.visibility == View.VISIBLE) {
            binding.tagGridView.visibility = View.GONE
            return
        }
        binding.tagGridView.visibility = View.VISIBLE
        binding.tagGridView.setTagList(item.displayGame?.recommendTags)
    }

    private fun resetByGameCode(gameCode: String) {
        items.filter { it.displayGame?.gameCode == gameCode }.forEach {
            // This mutates the shared item models, so the cleared flag holds for later binds too.
            it.displayGame?.giftPackExits = false
        }
        // All rows are notified with a payload, and onBindContentView then re-runs its full bind,
        // which hides the gift icon on the reset items.
        notifyItemRangeChanged(0, itemCount, true)
    }

    inner class GameViewHolder(val binding: GameCardBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Corners are set once when the holder is created, so binds do not repeat it.
            binding.root.setRoundCorners(4.dpToPx())
        }
    }
}
