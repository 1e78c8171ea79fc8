/*
 * Fills a rounded cover tile for one recommended game: the large icon with a colour placeholder, a
 * type tag from the linked game, and an optional tag grid. The grid view is created on demand,
 * stays attached while tags are wanted, and is removed when they are not. Because update can be
 * called again on the same view, this state carries over between calls.
 */
package com.netease.android.cloudgame.plugin.game.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding5.TagItemBinding
import app.ids.ColorIds
import app.recommend.RecommendationInfo
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout
import com.netease.android.cloudgame.image.ImageLoader

class GameMidIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RoundCornerFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Non-null exactly while the grid is attached as a child.
     */
    private var tagGridView: GameTagGridView? = null
    private val binding = TagItemBinding.inflate(LayoutInflater.from(context), this)

    fun update(item: RecommendationInfo.GameRecommendItem, showTags: Boolean) {
        binding.coverImage.let {
            ImageLoader.glideLoader.displayUrlWithPlaceholder(
                context,
                it,
                item.displayGame?.recommendLargeIcon,
                ColorIds.placeholder
            )
        }

        binding.typeTagView.update(item.linkGame?.gameCode, item.linkGame?.gameType)

        if (showTags) {
            val tags = item.displayGame?.recommendTags ?: emptyList()
            // The grid is created only when tags are non-empty. Once it exists, it stays attached
            // even if a later item has no tags, and it gets an empty list instead.
            if (tagGridView == null && tags.isNotEmpty()) {
                tagGridView = GameTagGridView(context)
                // Full width with wrapped height, pinned to the bottom so it overlays the lower
                // edge of the cover.
                addView(
                    tagGridView,
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                        .apply {
                            gravity = Gravity.BOTTOM
                        })
            }
            tagGridView?.setTagList(tags)
        } else {
            tagGridView?.let {
                // Clears the tags before detaching the grid and dropping the reference, so the
                // next call with showTags builds a fresh grid.
                it.setTagList(null)
                removeView(it)
            }
            tagGridView = null
        }
    }
}
