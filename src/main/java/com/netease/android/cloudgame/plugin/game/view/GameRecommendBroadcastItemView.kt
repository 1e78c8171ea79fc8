/*
 * Builds a feed card entirely in code as a vertical stack of author, description and play button,
 * then fills it per item in bindData. bindData shows the author's nickname, falling back to the
 * plain author field, and wires two debounced taps. A tap on the card routes to the feed detail
 * screen with the feed id and the current source. The play button only forwards the item to
 * onClickPlayListener. openGame starts the game through GameLauncher from the hosting activity,
 * and bindData does not call it.
 */
package com.netease.android.cloudgame.plugin.game.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.contract.GameLauncher
import app.res2.ServiceLocator
import com.netease.android.cloudgame.api.broadcast.model.RecommendBroadcastFeedItem
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import router.Router

/**
 * One feed card of a recommended topic: the author and text of the feed (a tap opens the feed) and a
 * button that starts the feed's game.
 */
class GameRecommendBroadcastItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnClickPlayListener {
        fun onPlayClick(item: RecommendBroadcastFeedItem)
    }

    var source: String? = null
    var onClickPlayListener: OnClickPlayListener? = null

    private val authorView = TextView(context)
    private val descView = TextView(context).apply { maxLines = 3 }
    private val playButton = Button(context).apply { text = "开始游戏" }

    init {
        orientation = VERTICAL
        gravity = Gravity.START
        addView(authorView)
        // A height of 0 with weight 1 lets the description take all vertical space left between
        // the author line and the button.
        addView(descView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(playButton)
    }

    fun bindData(item: RecommendBroadcastFeedItem) {
        authorView.text = item.authorInfo?.nickname ?: item.author
        descView.text = item.desc
        // An item without a game code hides the button with GONE, so no empty space stays at the
        // bottom.
        playButton.visibility = if (item.gameCode.isNullOrEmpty()) GONE else VISIBLE
        // Both click listeners are set again on each bind, so a reused view acts on the latest
        // item; a null listener makes the button tap do nothing.
        playButton.setDebouncedClickListener { onClickPlayListener?.onPlayClick(item) }
        setDebouncedClickListener {
            Router.getInstance().build("/broadcast/BroadcastFeedDetailActivity")
                .withString("FEED_ID", item.id)
                .withString("LOG_SOURCE", source)
                .navigation(context)
        }
    }

    fun openGame(item: RecommendBroadcastFeedItem) {
        // Returns quietly when the view is not hosted in an AppCompatActivity, or when the item
        // has no game code.
        val activity = getActivity() as? AppCompatActivity ?: return
        if (item.gameCode.isNullOrEmpty()) return
        ServiceLocator.get(GameLauncher::class.java).startGame(activity, item.gameCode, source, emptyMap<String, Any>())
    }
}
