/*
 * RecyclerView adapter that renders recommendation game items as rounded bottom-bar cards, built
 * on GameBaseAdapter. It uses the same binding steps as the mid-size one-off card. Adapter
 * positions are mapped with toDataPosition before indexing items, and every entry is cast to
 * GameRecommendItem, so items must hold only that type. Stable ids come from each item's hashCode,
 * and a single content view type is used. Clicks are reported through the base class's
 * reportItemClick and reportActionClick rather than GameRecommendRecorder.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding5.GameBottomBarBinding
import app.ids.GameModule
import app.recommend.RecommendationInfo
import app.report.ReportServiceHolder
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.game.view.GameActionButton
import com.netease.android.cloudgame.plugin.game.view.GameJumpTipView
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.isNotEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners

class GameMode5Adapter(context: Context) : GameBaseAdapter<GameMode5Adapter.ContentHolder>(context) {

    /**
     * Holds the inflated binding so each bind reuses the same views. The corner rounding is
     * applied once per holder, not on every bind.
     */
    class ContentHolder(val binding: GameBottomBarBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // 4 is converted from dp to pixels for the current screen density before rounding.
            binding.root.setRoundCorners(4.dpToPx())
        }
    }

    init {
        // Set in init because RecyclerView throws if stable ids are changed after observers are
        // registered. getItemId below supplies the ids.
        setHasStableIds(true)
    }

    override fun onBindContentView(holder: ContentHolder, position: Int, payloads: MutableList<Any>) {
        // The base bind runs first. The adapter position is then mapped to a data index, and any
        // entry of another type throws ClassCastException on the cast.
        super.onBindContentView(holder, position, payloads)
        val item = items[toDataPosition(position)] as RecommendationInfo.GameRecommendItem
        val binding = holder.binding
        val displayGame = item.displayGame
        // Both branches set the tip's visibility, so a recycled holder never keeps the previous
        // item's jump tip state.
        if (displayGame?.jumpText.isNotEmpty() || displayGame?.jumpLinkText.isNotEmpty()) {
            binding.jumpTipView.visibility = View.VISIBLE
            binding.jumpTipView.bind(
                GameJumpTipView.StyleId.smallStyleId,
                displayGame?.jumpIcon,
                displayGame?.jumpText,
                displayGame?.jumpLinkText,
                displayGame?.jumpLink
            ) {
                ReportServiceHolder.getService().userV2(
                    "game_tab_recommend_tool_click",
                    hashMapOf("game_code" to (displayGame?.gameCode ?: ""))
                )
            }
            // Exposure is reported on every bind, so an item that scrolls back into view and
            // rebinds is reported again.
            ReportServiceHolder.getService().userV2(
                "game_tab_recommend_tool",
                hashMapOf("game_code" to (displayGame?.gameCode ?: ""))
            )
        } else {
            binding.jumpTipView.visibility = View.GONE
        }
        // The flag is true exactly when the jump tip is hidden, so this must follow the visibility
        // branch.
        binding.midIconView.update(item, binding.jumpTipView.visibility != View.VISIBLE)
        binding.textView.text = displayGame?.name
        // Listeners are replaced on each bind and capture the current item, so a recycled holder
        // never acts on the item it showed before.
        binding.infoLayout.setDebouncedClickListener {
            reportItemClick(item)
            GameModule.getInstance().jumpToGameDetail(context, item.linkGame?.gameCode, ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name, null)
        }
        // The same linkGame-to-state mapping as the one-off cards, rebuilt on every bind. A null
        // linkGame gives false, 0 or null per field.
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
        binding.layout.setDebouncedClickListener {
            reportActionClick(item)
            binding.actionButton.onButtonClick()
        }
    }

    override fun onCreateContentView(parent: ViewGroup, viewType: Int): ContentHolder {
        // Inflates without attaching to parent, since RecyclerView attaches the holder's view
        // itself.
        return ContentHolder(GameBottomBarBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun getItemId(position: Int): Long {
        // The id is the item's hashCode widened to Long, so items that hash equally report the
        // same id.
        return (items[toDataPosition(position)] as RecommendationInfo.GameRecommendItem)
            .hashCode().toLong()
    }

    override fun getContentViewType(position: Int): Int {
        // Every content row uses view type 0, matching the single holder type that
        // onCreateContentView creates.
        return 0
    }
}
