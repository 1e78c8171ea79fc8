/*
 * Picks the corner badge drawable for a game from its type and platform and shows it on this image
 * view, or shows nothing when no badge applies.
 */
package com.netease.android.cloudgame.plugin.game.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.device.CustomizeSettings
import app.ids.DrawableIds
import com.netease.android.cloudgame.plugin.export.ConstantsGame

/**
 * 游戏类型角标view
 */
class GameTypeTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(
    context,
    attrs,
    defStyleAttr
) {
    fun update(type: String?, platform: String?) {
        // Checks run in order, so type "mobile" wins even when platform is "pc". The QQ game badge
        // shows only while the remote setting is 1, which is also its default.
        val res = when (type) {
            "mobile" -> DrawableIds.gameTagMobile
            else -> when {
                ConstantsGame.CloudPcChecker.isCloudPcType(type) -> DrawableIds.gameTagCloudPc
                platform == "pc" -> DrawableIds.gameTagPc
                platform == "qq-game" ->
                    if (CustomizeSettings.getIntOrDefault("QQ_games", "subscript_switch", 1) == 1)
                        DrawableIds.gameTagQqGame
                    else 0

                else -> 0
            }
        }

        // A resource of 0 leaves the view with no drawable, clearing any earlier badge.
        setImageResource(res)
    }
}
