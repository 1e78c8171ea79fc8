/*
 * Lays out the games of one recommendation item as fixed-size rounded cards in a flow layout.
 * bindData skips an item equal to the current one; otherwise it removes all cards and inflates one
 * per game. A card whose cardType is "activity" shows activity text and opens its activityUrl
 * through IPluginLink. Every other card shows the linked game's name and summary, with a button
 * label picked from its open action and reservation state, and starts the game through
 * GameLauncher. Each click is recorded by GameRecommendRecorder before it is acted on.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.image.ImageRequestOptions
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import com.netease.android.cloudgame.utils.toColor
import com.netease.android.cloudgame.utils.toResString
import app.binding5.FlowLinearBinding
import app.binding5.RoundCardItemBinding
import app.ids.ColorIds
import app.ids.StringIds
import app.recommend.RecommendationInfo
import app.contract.GameLauncher
import app.res2.ServiceLocator
import java.util.HashMap

class RecommendModel15Delegate(
    source: String?
) : BaseRecommendDelegate<RecommendModel15Delegate.Model15ViewHolder, RecommendationInfo>(source) {

    override fun getViewType(): Int {
        return GameRecommendAdapter.ViewType.MODEL15.ordinal
    }

    override fun bindViewHolder(
        holder: Model15ViewHolder,
        item: RecommendationInfo,
        payloads: List<Any>
    ) {
        super.bindViewHolder(holder, item, payloads)
        holder.bindData(item)
    }

    override fun createViewHolder(parent: ViewGroup): Model15ViewHolder {
        val binding = FlowLinearBinding.inflate(layoutInflater, parent, false)
        return Model15ViewHolder(binding)
    }

    inner class Model15ViewHolder(
        private val binding: FlowLinearBinding
    ) : BaseRecommendDelegate.BaseViewHolder(binding.root) {
        private var item: RecommendationInfo? = null

        fun bindData(item: RecommendationInfo) {
            // An equal item keeps the current cards without inflating them again.
            if (this.item == item) {
                return
            }
            this.item = item
            val context = itemView.context
            val flow = binding.flowLayout
            flow.setChildSpacing(-65536)
            // Cards are removed first so a rebind does not append to the previous item's cards; a
            // null games list leaves the flow empty.
            flow.removeAllViews()
            item.games?.forEach { game ->
                val binding = RoundCardItemBinding.inflate(LayoutInflater.from(context), flow, false)
                ImageLoader.glideLoader.display(context, binding.cardIcon, ImageRequestOptions(game.banner).apply {
                    placeholder = ColorDrawable(ColorIds.imagePlaceholder.toColor())
                })
                if (game.cardType == "activity") {
                    binding.cardTitle.text = game.activityTitle
                    binding.roundcardSubtitle.setTextOrHide(game.activitySubTitle)
                    binding.voteTag.text = game.btnText
                } else {
                    binding.cardTitle.text = game.displayGame?.name
                    binding.roundcardSubtitle.setTextOrHide(game.displayGame?.summary)
                    // Branches are tried in order, so a CLOUD_MOBILE or CLOUD_PC open action
                    // decides the label before any reservation status is checked. When no branch
                    // matches, the label falls back to the default.
                    val title = when {
                        game.linkGame?.gameOpenAction == ConstantsGame.PlayTarget.CLOUD_MOBILE ||
                                game.linkGame?.gameOpenAction == ConstantsGame.PlayTarget.CLOUD_PC -> {
                            // skipDetailPage must be exactly true; null picks the default button
                            // string.
                            if (game.linkGame?.skipDetailPage == true) StringIds.gameButtonActive.toResString() else StringIds.gameButtonDefault.toResString()
                        }

                        game.linkGame?.gameOpenActionGameCode == ConstantsGame.ReservationStatus.UNDER_RESERVATION -> {
                            // A null isReserved counts as not reserved.
                            if (game.linkGame?.isReserved == true) "已预约" else "预约"
                        }

                        game.linkGame?.gameOpenActionGameCode == ConstantsGame.ReservationStatus.RESERVATION_CLOSED -> {
                            if (game.linkGame?.isReserved == true) "已预约" else "预约"
                        }

                        else -> "秒玩" // 默认处理
                    }
                    binding.voteTag.text = title
                }
                // The divider follows the subtitle, which setTextOrHide may have hidden.
                binding.roundcardDivider.visibility = if (binding.roundcardSubtitle.isVisible) View.VISIBLE else View.GONE
                binding.root.setDebouncedClickListener {
                    if (game.cardType == "activity") {
                        GameRecommendRecorder.recordActivityClick(item, game)
                        ServiceLocator.get<IPluginLink>(IPluginLink::class.java)
                            .openLink(context, game.activityUrl)
                    } else {
                        GameRecommendRecorder.recordGameClick(item, game)
                        // The click is already recorded at this point. A context that is not an
                        // AppCompatActivity, or a null linkGame, ends the handler without starting
                        // the game.
                        val context = context as? AppCompatActivity ?: return@setDebouncedClickListener
                        val game = game.linkGame ?: return@setDebouncedClickListener
                        ServiceLocator.get<GameLauncher>(GameLauncher::class.java)
                            .startGame(context, game.gameType.orEmpty(), "recommendation", HashMap<String, Any?>().apply {
                                put("open_type", game.openType)
                                // open_type is always put, even when null; open_content is put
                                // only when non-empty.
                                if (game.openContent.isNotEmpty()) {
                                    put("open_content", game.openContent)
                                }
                            })
                    }
                }
                // Every card is 167 × 116 dp regardless of its content.
                flow.addView(binding.root, dp2px(167), dp2px(116))
            }
        }

    }

}
