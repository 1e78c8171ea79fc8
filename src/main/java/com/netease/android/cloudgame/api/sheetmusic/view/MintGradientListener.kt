/*
 * Applies a vertical gradient to the value text once, after that text's next layout: it
 * unregisters itself and then builds a gradient from white at the top to a fixed parsed color at
 * the bottom, spanning the height that layout has just set.
 */
package com.netease.android.cloudgame.api.sheetmusic.view

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import binding3.GroupedInfoBinding

class MintGradientListener(private val binding: GroupedInfoBinding) : View.OnLayoutChangeListener {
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
        // Removing itself first makes this a one-shot listener, so later layouts keep the first
        // gradient.
        view.removeOnLayoutChangeListener(this)
        binding.valueText.paint.shader = LinearGradient(
            0f,
            0f,
            0f,
            binding.valueText.height.toFloat(),
            intArrayOf(
                Color.WHITE,
                Color.parseColor("#9BE1D6")
            ),
            null,
            Shader.TileMode.CLAMP
        )
    }
}
