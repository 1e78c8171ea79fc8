/*
 * Inflates a single text tip into the given layout and attaches it at construction. Tapping the
 * tip posts a ZoomResetEvent on the global bus and reports the reset with the running game's code,
 * or an empty string when the session has no request. updateVisibility shows or hides the tip and
 * fades it in whenever it is made visible.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding3.SingleTextBinding
import app.report.ReportServiceHolder
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.Input.ZoomController
import com.netease.android.cloudgame.gaming.core.RunningContexts
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setCornerRadius
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class ZoomTipsHandler(layout: FrameLayout) {

    class VisibilityState(
        val visible: Boolean
    )

    private val context: Context = layout.context

    private val binding: SingleTextBinding =
        SingleTextBinding.inflate(LayoutInflater.from(context), layout, true)
            .also {
                // 设置圆角
                it.messageText.setCornerRadius(12.dpToPx(context).toFloat())
                // 点击事件，重置缩放
                it.messageText.setDebouncedClickListener {
                    EventBuses.globalBus.post(ZoomController.ZoomResetEvent())
                    ReportServiceHolder.getService().userV2("gaming_zoom_reset", hashMapOf(
                        "game_code" to (RunningContexts.getRunningContext(context).request?.gameCode ?: "")
                    ))
                }
            }

    fun updateVisibility(state: VisibilityState) {
        // Hiding uses GONE at once with no fade-out. Every visible update resets alpha to 0 and
        // replays the 300 ms fade, even if the tip is already showing.
        binding.root.visibility = if (state.visible) View.VISIBLE else View.GONE
        if (state.visible) {
            // alpha 动画
            binding.root.alpha = 0f
            binding.root.animate().alpha(1f).setDuration(300).start()
        }
    }
}
