/*
 * Binds GameInfo items into fixed-size grid cards for a RecyclerView adapter that also carries
 * header and footer rows. Each bind loads the cover, shows a badge for pc games, fills in the name
 * and hands a freshly built GameActionButton state to the action button. Taps on the footer, the
 * action button and the container each go through the optional listeners before a detail screen
 * opens. Card size and background come from the style field, which is read only when a holder is
 * created. When source is "search", the title line shows an open-other-game notice, a share-pc
 * owner link, or nothing.
 */
package com.netease.android.cloudgame.plugin.game.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding5.GameItemBinding
import app.ids.ColorIds
import app.ids.DrawableIds
import app.ids.GameModule
import app.ids.LayoutIds
import app.ids.StringIds
import router.Router
import app.text.CenteredImageSpan
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.game.view.GameActionButton
import com.netease.android.cloudgame.utils.colorDrawable
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.isNotEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners
import com.netease.android.cloudgame.utils.setTextOrHide

/**
 * source goes into every action button state, and the title logic compares it against "search".
 */
class GameRecommendGridAdapter(context: Context, val source: String) :
    HeaderFooterRecyclerAdapter<GameRecommendGridAdapter.GridViewHolder, GameInfo>(context) {

    /**
     * Read only in GridViewHolder.init, so a change here reaches only holders created after it.
     */
    var style: GridStyle = GridStyle()
    var itemListener: ItemClickListener? = null
    var actionListener: ActionClickListener? = null

    /**
     * Parsed once per adapter and applied as the tint of the share-pc link icon on every bind that
     * shows it.
     */
    private val tintColor = Color.parseColor("#D9B4C0C9")
    override fun onCreateItemHolder(group: ViewGroup, viewType: Int) =
        GridViewHolder(GameItemBinding.inflate(LayoutInflater.from(context), group, false))

    override fun getItemType(position: Int) = LayoutIds.game_recommend_grid_item

    override fun onBindItem(holder: GridViewHolder, position: Int, list: MutableList<Any>?) {
        // position includes header rows; toDataPosition maps it back to an index into items.
        val game = items[toDataPosition(position)]
        holder.binding.run {
            ImageLoader.glideLoader.displayUrlWithPlaceholder(context, coverImage, game.icon, ColorIds.cover_placeholder)
            // Only an exact, case-sensitive gameType of "pc" shows the badge; null or any other
            // value hides it.
            badgeImage.isVisible = "pc" == game.gameType
            nameText.text = game.name
            // itemListener is notified first, then game detail always opens with the DEFAULT
            // scene, even when no listener is set.
            footer.setDebouncedClickListener {
                itemListener?.onClick(game)
                GameModule.getInstance().jumpToGameDetail(context, game.gameCode, ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name, null)
            }
            actionButton.setState(GameActionButton.GameActionButtonState().apply {
                gameId = game.gameCode
                status = game.status
                packageName = game.reservationStatus
                platform = game.gameOpenAction
                gameName = game.gameOpenActionGameCode
                roomId = source
                queued = game.isLimitTime()
                downloadInfo = game.gameDownloadInfo
                isVip = game.isSkipDetailPage()
                playCount = game.openType
                coverUrl = game.openContent
                queueKey = game.gameType
            })
            // The listener runs before openGameDetail, so it sees the tap before any navigation
            // starts.
            actionButton.setDebouncedClickListener {
                actionListener?.onAction(game)
                actionButton.openGameDetail()
            }
            // A tap anywhere on the container replays the action button's click, so both paths
            // share one handler.
            container.setDebouncedClickListener {
                actionButton.callOnClick()
            }

            if (source == "search") {
                // An empty open action, or one equal to THIS_GAME, means the game opens itself, so
                // control falls through to the share-pc check.
                if (game.gameOpenAction.isNotEmpty() &&
                    game.gameOpenAction != ConstantsGame.PlayTarget.THIS_GAME
                ) {
                    titleText.text = getResString(StringIds.search_open_other_game)
                    // Clears the link listener and tag background that a recycled view may keep
                    // from an earlier share-pc bind.
                    titleText.setOnClickListener(null)
                    titleText.setBackgroundColor(Color.TRANSPARENT)
                    titleText.isVisible = true
                } else if (game.sharepcInfo != null) {
                    titleText.setBackgroundResource(DrawableIds.share_pc_tag_background)
                    // A null nickname becomes an empty string, so the owner label is still
                    // formatted; the placeholder is appended so its last character can carry the
                    // icon.
                    titleText.setTextOrHide(SpannableStringBuilder(formatResString(StringIds.share_pc_owner, game.sharepcInfo!!.nickname ?: "")).apply {
                        append(getResString(StringIds.image_span_placeholder))
                        val drawable = getDrawable(DrawableIds.share_pc_link_icon).apply {
                            setTint(tintColor)
                        }
                        // The span covers only the final character: with a 10-character label and
                        // a 1-character placeholder, length is 11 and the icon replaces index 10.
                        setSpan(
                            CenteredImageSpan(drawable),
                            length - 1,
                            length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    })
                    titleText.setDebouncedClickListener {
                        // Without an article id there is nothing to open, so the tap is ignored.
                        if (game.sharepcInfo!!.articleId.isNullOrEmpty()) {
                            return@setDebouncedClickListener
                        }
                        Router.getInstance().build("/broadcast/BroadcastFeedDetailActivity")
                            .withString("FEED_ID", game.sharepcInfo!!.articleId)
                            .navigation(context)
                    }
                } else {
                    titleText.isVisible = false
                }
            }
        }
    }

    inner class GridViewHolder(val binding: GameItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Runs once per holder: corners are rounded to 4 dp, and the size and background are
         * copied from the current style before any item is bound.
         */
        init {
            binding.root.setRoundCorners(dpToPx(4))
            (binding.root.layoutParams as RecyclerView.LayoutParams).apply {
                width = style.width
                height = style.height
                binding.root.layoutParams = this
            }
            binding.root.background = style.background
        }
    }

    /**
     * Defaults give a 104 by 189 dp card on the grid_item_background color; the fields are mutable
     * but take effect only for holders created after a change.
     */
    class GridStyle {
        var width = dpToPx(104)
        var height = dpToPx(189)
        var background = colorDrawable(ColorIds.grid_item_background)
    }

    interface ItemClickListener {
        fun onClick(game: GameInfo)
    }

    interface ActionClickListener {
        fun onAction(game: GameInfo)
    }
}
