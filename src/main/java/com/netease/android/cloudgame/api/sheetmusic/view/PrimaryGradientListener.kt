/*
 * A one-shot layout listener like the mint one, but its gradient runs from the score_primary color
 * at the top to white at the bottom.
 */
package com.netease.android.cloudgame.api.sheetmusic.view

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import app.constants.ColorRes
import com.netease.android.cloudgame.utils.colorOf
import binding3.GroupedInfoBinding

class PrimaryGradientListener(private val binding: GroupedInfoBinding) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        view.removeOnLayoutChangeListener(this)
        // The height is read only now because, before the text's first layout, a view's height is
        // still zero.
        binding.valueText.paint.shader = LinearGradient(
            0f,
            0f,
            0f,
            binding.valueText.height.toFloat(),
            intArrayOf(
                colorOf(ColorRes.score_primary),
                Color.WHITE
            ),
            null,
            Shader.TileMode.CLAMP
        )
    }
}
