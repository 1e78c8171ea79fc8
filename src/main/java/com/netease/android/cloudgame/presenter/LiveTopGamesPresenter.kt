/*
 * Builds a horizontal strip of live-room game tiles inside the given scroll view when it is
 * attached, or hides that view instead. A customize-settings rule is checked first and hides the
 * strip without any request; otherwise the game module service delivers the game list through a
 * success or error callback. Each entry with a gameCode becomes a 54dp tile in a LinearLayout
 * placed inside the scroll view. A tile shows a red dot when the setting switch is 1 and the
 * stored visit time predates the game's detail update. Tiles report a show event, and a click
 * reports, clears the dot, records the visit and opens the game detail page.
 */
package com.netease.android.cloudgame.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import gameapi.GameModuleApi
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.device.DeviceBrandList
import app.ids.GameModule
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.ui.binding2.LiveTopGameItemBinding
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.choose
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.sizeOrZero
import com.netease.android.cloudpc.R
import logging.Logger

class LiveTopGamesPresenter(
    lifecycleOwner: LifecycleOwner,
    private val scrollView: HorizontalScrollView
) : AbstractViewPresenter(lifecycleOwner, scrollView) {

    private val TAG = "LiveTopGamesPresenter"

    override fun onAttach() {
        super.onAttach()
        val context = scrollView.context
        // Defaults to 0, so the red dot stays hidden unless this setting is exactly 1.
        val redDotSwitch = CustomizeSettings.getIntOrDefault(
            "message_push",
            "liveroom_top_games_red_dot_switch",
            0
        )
        val redDotImage = CustomizeSettings.getString(
            "message_push",
            "liveroom_top_games_red_dot_image"
        )

        // Runs before the request, so when the rule matches, no game list is fetched at all.
        if (CustomizeSettingsConfig.alwaysAllowed(
                "limit_mobilegame_show",
                "gametogether_competition",
                DeviceBrandList.INSTANCE.getBrandListQuinary()
            )
        ) {
            scrollView.visibility = View.GONE
            return
        }

        ServiceLocator.get("game", GameModuleApi::class.java).requestLiveTopGames(
            { games ->
                val size = games.games.sizeOrZero()
                if (size > 0) {
                    val scrollContainer = LinearLayout(context)
                    scrollView.addView(
                        scrollContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Entries without a gameCode are skipped below, so the edge margins need these
                    // indexes rather than 0 and size - 1. If every entry lacks a code, both are
                    // -1, no tile is added and the container stays empty.
                    val firstShown = games.games!!.indexOfFirst { it.gameCode != null }
                    val lastShown = games.games!!.indexOfLast { it.gameCode != null }
                    games.games!!.forEachIndexed { i, game ->
                        val gameCode = game.gameCode ?: return@forEachIndexed
                        val root = LiveTopGameItemBinding.inflate(LayoutInflater.from(context))
                        if (redDotSwitch == 1) {
                            // Show the red dot when the game detail was updated after the last click
                            val clickedTS = ServiceLocator.get("game", GameModuleApi::class.java).getLiveTopGameVisitedTime(gameCode)
                            // The update time is scaled by 1000 before the comparison. For
                            // example, an update value of 100 is compared against a visit time of
                            // 100000, so a visit at 99999 shows the dot.
                            if (!TimeUtils.isInvalid(clickedTS) && clickedTS < game.detailLatestUpdateTime * 1000) {
                                root.redDot.visibility = View.VISIBLE
                                if (redDotImage.isNullOrEmpty().not()) {
                                    ImageLoader.glideLoader.displayUrl(context, root.redDot, redDotImage)
                                }
                            } else {
                                root.redDot.visibility = View.GONE
                            }
                        } else {
                            root.redDot.visibility = View.GONE
                        }

                        // The type is 1 when the dot is visible and 0 otherwise, which is the
                        // dot's state when the tile is built.
                        ReportServiceHolder.getService().report(
                            "live_room_game_show",
                            mapOf(
                                "game_code" to gameCode,
                                "type" to (
                                    (root.redDot.visibility == View.VISIBLE).choose(1, 0)
                                )
                            )
                        )
                        root.root.setDebouncedClickListener {
                            // This report is sent before the dot is hidden, so its type records
                            // whether the dot was showing at the moment of the click.
                            ReportServiceHolder.getService().report(
                                "live_room_game_click",
                                mapOf(
                                    "game_code" to gameCode,
                                    "type" to (
                                        (root.redDot.visibility == View.VISIBLE).choose(1, 0)
                                    )
                                )
                            )
                            root.redDot.visibility = View.GONE
                            // Saving the visit time keeps the dot off on later attaches until the
                            // game's detail update time moves past it.
                            ServiceLocator.get("game", GameModuleApi::class.java).markLiveTopGameVisited(gameCode)
                            GameModule.getInstance().jumpToGameDetail(context, gameCode, null, null)
                        }
                        root.gameTypeTag.update(game.gameCode, game.gameCode)
                        ImageLoader.glideLoader
                            .displayUrlWithPlaceholder(context, root.iconIv, game.icon, R.color.cg_game_avatar_placeholder)

                        // With three tiles, the first gets 16dp start and 6dp end, the middle gets
                        // 6dp on both sides, and the last gets 6dp start and 16dp end. A single
                        // tile gets 16dp on both sides.
                        val lp = LinearLayout.LayoutParams(54.dpToPx(), 54.dpToPx())
                        lp.marginStart = 6.dpToPx()
                        lp.marginEnd = 6.dpToPx()
                        // firstShown and lastShown index the first and last entries in games.games
                        // with a non-null gameCode, so skipped entries do not take the edge margins.
                        if (i == firstShown) {
                            lp.marginStart = 16.dpToPx()
                        }
                        if (i == lastShown) {
                            lp.marginEnd = 16.dpToPx()
                        }
                        scrollContainer.addView(root.root, lp)
                    }
                } else {
                    scrollView.visibility = View.GONE
                }
            },
            { code, msg ->
                scrollView.visibility = View.GONE
                // When the request fails, the strip is hidden and the error code and message are
                // logged, with no retry.
                Logger.error(TAG, "get live top games error", code, msg)
            }
        )
    }
}
