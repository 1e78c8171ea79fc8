/*
 * Builds a single card view for one recommended game; the view is inflated fresh for each call,
 * not recycled. displayGame supplies what is shown: the cover, the name and the gift-pack flag.
 * linkGame supplies the code and type used for the tag and for navigation. On click, the card
 * records the click, opens the game detail page and, when a gift pack exists, posts a gift-pack
 * reminder whose callback hides the gift icon.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding5.ItemGameTypeBinding
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.booleanOrFalse
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import app.ids.ColorIds
import app.ids.GameModule
import app.gift.GiftPackApi
import app.recommend.RecommendationInfo
import app.res2.ServiceLocator

object GameMode11Adapter {
    fun createView(
        context: Context,
        parent: ViewGroup,
        info: RecommendationInfo,
        item: RecommendationInfo.GameRecommendItem
    ): View {
        val binding = ItemGameTypeBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
        // The click is recorded before navigating, and the gift-pack request is sent after
        // navigation starts.
        setDebouncedClickListener(binding.root) {
            GameRecommendRecorder.recordGameClick(info, item)

            GameModule.getInstance().jumpToGameDetail(
                context,
                item.linkGame?.gameCode,
                ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name,
                null
            )

            // Only when the display game's gift-pack flag is true; the callback hides iconImage
            // whatever result it receives.
            if (item.displayGame?.giftPackExits.booleanOrFalse()) {
                // 获取礼包
                ServiceLocator.getService("present", GiftPackApi::class.java)
                    .postViewGiftPackRemind(2, null, item.displayGame?.gameCode) { _ ->
                        binding.iconImage.visibility = View.GONE
                    }
            }
        }

        ImageLoader.glideLoader.displayUrlWithPlaceholder(
            context,
            binding.coverImage,
            item.displayGame?.recommendSmallIcon,
            ColorIds.coverPlaceholder
        )
        // The tag uses the link game's code and type, which may differ from the displayed game.
        binding.tagView.update(
            item.linkGame?.gameCode,
            item.linkGame
                ?.gameType
        )
        binding.titleText.text = item.displayGame?.name

        // The same gift-pack flag decides the starting visibility of the icon that the click
        // callback later hides.
        binding.iconImage.visibility =
            if (item.displayGame?.giftPackExits.booleanOrFalse()) View.VISIBLE else View.GONE

        return binding.root
    }
}
