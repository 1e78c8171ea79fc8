/*
 * A metronome popup view: two buttons step bpm by 10 within 40..210, a third toggles enabled, and
 * each accepted change reaches a BpmChangeListener. Holding a step button schedules a RepeatTask
 * on a main-looper handler after 500 ms, and the task repeats faster until the finger lifts.
 * showPopup wraps the view in a float-compatible popup that closes 2.2 s after the last touch and
 * then calls onFinish.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import app.sheetmusic.binding.TwoImageTextBinding
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.RelativePopupWindow
import com.netease.android.cloudgame.floatwindow.FloatCompatPopupWindow
import com.netease.android.cloudgame.floatwindow.FloatWindowUtils
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.colorOf
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.getResString
import app.report.ReportServiceHolder
import sheetmusic.CountDownImageRes
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils

@SuppressLint("ClickableViewAccessibility")
class BpmSelectView(
    context: Context,
    attrs: AttributeSet?,
    initialBpm: Int,
    initialEnable: Boolean
) : LinearLayout(context, attrs), View.OnTouchListener {

    interface BpmChangeListener {
        fun onBpmChanged(bpm: Int)
        fun onEnabledChanged(enabled: Boolean)
        fun onFinish()
    }

    private val binding = TwoImageTextBinding.inflate(LayoutInflater.from(context), this)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each task is bound to one button and one step, and the same instance is reused for every
     * press of that button.
     */
    private val increaseTask = RepeatTask(binding.firstImage, 10)
    private val decreaseTask = RepeatTask(binding.secondImage, -10)
    private var listener: BpmChangeListener? = null
    /**
     * The initial value is not checked against 40..210; only later changes go through the range
     * check in setBpm.
     */
    private var bpm: Int = initialBpm
    private var enabled: Boolean = initialEnable

    init {
        setBackgroundResource(CountDownImageRes.bpm_select_bg)
        gravity = Gravity.CENTER_HORIZONTAL
        orientation = VERTICAL
        // Debounced clicks handle single taps, while the touch listener set below drives the
        // hold-to-repeat on the same two buttons.
        binding.firstImage.setDebouncedClickListener {
            changeBpm(10)
        }
        binding.secondImage.setDebouncedClickListener {
            changeBpm(-10)
        }
        binding.thirdImage.setDebouncedClickListener {
            flipEnabled()
            ReportServiceHolder.getService()
                .userV2(
                    "metronome_click",
                    hashMapOf<String, Any?>().apply {
                        SheetMusicShareUtils.addFloatModeParam(this, context)
                    }
                )
        }
        binding.firstImage.setOnTouchListener(this)
        binding.secondImage.setOnTouchListener(this)
        binding.thirdImage.isSelected = enabled
        updateBpmText()
    }

    /**
     * The text is the label, a space, then the number; only the number's characters, from start to
     * the end, get the value colour.
     */
    private fun updateBpmText() {
        binding.textView.text =
            SpannableStringBuilder().append(getResString(PluginStringRes.bpm_label))
                .append(" ")
                .also { builder ->
                    val color = colorOf(PluginColorRes.bpm_value_color)
                    val start = builder.length
                    builder.append(bpm.toString())
                    builder.setSpan(
                        ForegroundColorSpan(color), start, builder.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
    }

    private fun changeBpm(delta: Int) {
        setBpm(bpm + delta)
    }

    private fun flipEnabled() {
        enabled = !enabled
        binding.thirdImage.isSelected = enabled
        listener?.onEnabledChanged(enabled)
    }

    /**
     * Out-of-range values are dropped, not clamped. From 200, +10 gives 210 and is kept; another
     * +10 gives 220 and is ignored, leaving 210. The listener hears only accepted values.
     */
    private fun setBpm(bpm: Int) {
        if (bpm <= 210 && bpm >= 40) {
            this.bpm = bpm
            listener?.onBpmChanged(bpm)
            updateBpmText()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels any pending repeat so bpm cannot keep changing after the view leaves the window.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Returning false leaves each event to the button's own handling, so taps still reach the
     * debounced click listeners.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                if (v === binding.firstImage) {
                    // Removing first keeps at most one repeat pending per button; reset restores
                    // the starting interval for this hold before the task first runs.
                    handler.removeCallbacks(increaseTask)
                    handler.postDelayed(increaseTask, 500)
                    increaseTask.reset()
                } else if (v === binding.secondImage) {
                    handler.removeCallbacks(decreaseTask)
                    handler.postDelayed(decreaseTask, 500)
                    decreaseTask.reset()
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (v === binding.firstImage) {
                    // Clears the pressed look that RepeatTask.run sets, and stops the repeat.
                    v.isSelected = false
                    handler.removeCallbacks(increaseTask)
                } else if (v === binding.secondImage) {
                    v.isSelected = false
                    handler.removeCallbacks(decreaseTask)
                }
            }
        }
        return false
    }

    /**
     * Each run applies one step, reposts itself with the current delay, and then shortens the next
     * delay. After the 500 ms start, the gaps are 333, 283, 233 and 183 ms, then stay at 166 ms.
     */
    private inner class RepeatTask(private val view: View, private val step: Int) : Runnable {

        private var delay = 333L

        fun reset() {
            delay = 333
        }

        fun accelerate() {
            if (delay <= 166)
                return
            delay = (delay - 50).coerceAtLeast(166)
        }

        override fun run() {
            view.isSelected = true
            changeBpm(step)
            handler.postDelayed(this, delay)
            accelerate()
        }
    }

    companion object {
        /**
         * Auto-dismiss timer: it starts when the popup is shown, is cancelled on touch down and
         * restarted on up or cancel, so the popup closes 2200 ms after the last touch ends.
         */
        fun showPopup(
            anchor: View,
            initialBpm: Int,
            initialEnable: Boolean,
            listener: BpmChangeListener?
        ) {
            val bpmView = BpmSelectView(anchor.context, null, initialBpm, initialEnable)
            bpmView.listener = listener
            if (FloatWindowUtils.isViewDetached(anchor)) {
                ScreenUtils.applyFlags(bpmView, true, true, true)
            }
            val popupWindow = FloatCompatPopupWindow(bpmView)
                .apply {
                    setGroup("ToolSubWindow")
                }
            val runnable = Runnable {
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
            }
            val delay = 2200L
            popupWindow.setTouchInterceptor { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        CGApp.getHandler().removeCallbacks(runnable)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        CGApp.getHandler().postDelayed(runnable, delay)
                    }
                }
                // Returning false lets every touch still reach the popup content.
                false
            }
            // However the popup closes, the timer is cancelled; onFinish is posted 100 ms later
            // rather than called right away.
            popupWindow.setOnDismissListener {
                CGApp.getHandler().removeCallbacks(runnable)
                if (listener != null) {
                    CGApp.getHandler().postDelayed({
                        listener.onFinish()
                    }, 100)
                }
            }
            CGApp.getHandler().postDelayed(runnable, delay)
            popupWindow.showOnAnchor(
                anchor,
                RelativePopupWindow.VerticalPosition.ALIGN_TOP,
                RelativePopupWindow.HorizontalPosition.CENTER
            )
        }
    }
}
