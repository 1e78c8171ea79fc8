/*
 * Inflates an overlay into the given layout once, then shows or hides it from an IdleTipState,
 * fading it in over 400 ms each time it becomes visible.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding3.OverlayRootBinding

class UserIdleTipHandler(layout: FrameLayout) {
    private val binding = OverlayRootBinding.inflate(LayoutInflater.from(layout.context), layout, true)
    /**
     * Created on first show and reused; each start replays the fade from alpha 0.
     */
    private val showAnimator by lazy {
        ObjectAnimator.ofFloat(binding.root, View.ALPHA, 0f, 1f).setDuration(400)
    }


    fun updateState(state: IdleTipState) {
        // Hiding is immediate, with no fade out.
        binding.root.visibility = if (state.isVisible) View.VISIBLE else View.GONE
        if (state.isVisible) {
            showAnimator.start()
        }
    }

    class IdleTipState(
            val isVisible: Boolean,
            val persistent: Boolean = false,
            val callback: ((Boolean) -> Unit)? = null) {

    }
}
