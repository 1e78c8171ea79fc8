/*
 * Binds GameInfo items into list cards with a cover, name, status line and action button, inside a
 * header- and footer-aware RecyclerView adapter. The status line is chosen on each bind: an
 * open-other-game notice for search results, a share-pc owner label whose tinted link icon opens
 * the shared article, or the game summary. Tapping the info area notifies itemListener and opens
 * game detail. The action area forwards to the action button, whose own click listener notifies
 * actionListener and opens its detail. An optional ListStyle sets the background and corner radius
 * once per holder.
 */
package com.netease.android.cloudgame.plugin.game.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding5.GameCardItemBinding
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
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.isNotEmpty
import com.netease.android.cloudgame.utils.setCornerRadius
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide

/**
 * source may be null; null never matches "search" and is forwarded as-is into each action button
 * state.
 */
class GameRecommendListAdapter(context: Context, val source: String? = null) :
    HeaderFooterRecyclerAdapter<GameRecommendListAdapter.ListViewHolder, GameInfo>(context) {

    private val tintColor = Color.parseColor("#D9B4C0C9")
    /**
     * Applied only in ListViewHolder.init; while null, holders keep the layout's own background
     * and corners.
     */
    var style: ListStyle? = null
    var actionListener: ActionClickListener?=null
    var itemListener:ItemClickListener?=null

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val binding = GameCardItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return ListViewHolder(binding)
    }

    override fun getItemType(position: Int) = LayoutIds.game_recommend_list_item


    override fun onBindItem(holder: ListViewHolder, position: Int, list: MutableList<Any>?) {
        val binding = holder.binding
        // toDataPosition removes the header offset from the adapter position before indexing
        // items.
        val item = items[toDataPosition(position)]

        ImageLoader.glideLoader.displayUrlWithPlaceholder(context, binding.coverContainer, item.icon, ColorIds.cover_placeholder)
        binding.gameVip.isVisible = "pc" == item.gameType
        binding.gameName.text = item.name
        // Reset first because only the share-pc branch installs a listener; otherwise a recycled
        // view would keep the previous item's link.
        binding.gameStatus.setOnClickListener(null)
        binding.gameStatus.isClickable = false
        // The other-game notice needs all three conditions: source "search", a non-empty open
        // action, and one that differs from THIS_GAME.
        if (source == "search" &&
            item.gameOpenAction.isNotEmpty() &&
            item.gameOpenAction != ConstantsGame.PlayTarget.THIS_GAME
        ) {
            binding.gameStatus.setTextOrHide(getResString(StringIds.search_open_other_game))
        } else if (item.sharepcInfo != null) {
            // A null nickname falls back to an empty string; the placeholder is appended so the
            // icon span can sit on its last character.
            binding.gameStatus.setTextOrHide(SpannableStringBuilder(formatResString(StringIds.share_pc_owner, item.sharepcInfo!!.nickname ?: "")).apply {
                append(getResString(StringIds.image_span_placeholder))
                val drawable = getDrawable(DrawableIds.share_pc_link_icon).apply {
                    setTint(tintColor)
                }
                // With a 12-character label and a 1-character placeholder, length is 13 and the
                // icon replaces index 12 only.
                setSpan(
                    CenteredImageSpan(drawable),
                    length - 1,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            })
            // A null or empty article id makes the tap a no-op; otherwise the broadcast feed
            // detail route opens with FEED_ID.
            binding.gameStatus.setDebouncedClickListener {
                if (item.sharepcInfo!!.articleId.isNullOrEmpty()) {
                    return@setDebouncedClickListener
                }
                Router.getInstance().build("/broadcast/BroadcastFeedDetailActivity")
                    .withString("FEED_ID", item.sharepcInfo!!.articleId)
                    .navigation(context)
            }
        } else {
            binding.gameStatus.setTextOrHide(item.summary)
        }

        // The listener is notified before navigation, and detail always opens with the DEFAULT
        // scene.
        binding.infoContainer.setDebouncedClickListener {
            itemListener?.onClick(item)
            GameModule.getInstance().jumpToGameDetail(context, item.gameCode, ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name, null)
        }
        binding.actionShadow.setState(GameActionButton.GameActionButtonState().apply {
            gameId = item.gameCode
            status = item.status
            packageName = item.reservationStatus
            platform = item.gameOpenAction
            gameName = item.gameOpenActionGameCode
            roomId = source
            queued = item.isLimitTime()
            downloadInfo = item.gameDownloadInfo
            isVip = item.isSkipDetailPage()
            playCount = item.openType
            coverUrl = item.openContent
            queueKey = item.gameType
        })

        // The action button reports its own click here: actionListener first, then openGameDetail.
        binding.actionShadow.setOnClickGameListener {
            actionListener?.onAction(item)
            binding.actionShadow.openGameDetail()
        }
        // Taps on the wider action area are forwarded to the button, so both entry points share
        // one handler.
        binding.actionContainer.setDebouncedClickListener {
            binding.actionShadow.onButtonClick()
        }
    }

    class ListStyle {
        var cornerRadius = 0f
        var background: Drawable? = null
    }

    inner class ListViewHolder(val binding: GameCardItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            style?.run {
                binding.root.background = background
                binding.root.setCornerRadius(cornerRadius)
            }
        }
    }


    interface ActionClickListener {
        fun onAction(game: GameInfo)
    }

    interface ItemClickListener {
        fun onClick(game: GameInfo)
    }

}
