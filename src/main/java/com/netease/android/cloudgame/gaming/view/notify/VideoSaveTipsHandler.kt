/*
 * Shows a prompt about video recording in a row inflated into the given container and fades it out
 * after a delay. A per-account counter is stored and incremented each time the close icon is
 * tapped. It decides whether a cancel event gets the long highlighted prompt with its close icon
 * or the shorter plain one. showTip reloads the counter on every call, so it always reads the
 * latest stored value.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.animation.Animator
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import app.binding3.HeaderRowBinding
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.UserInfoService
import recordevent.RecordStateEvent
import res.R
import app.res2.ServiceLocator
import kotlin.math.max

class VideoSaveTipsHandler(private val container: ViewGroup) {
    private val context = container.context
    private val binding = HeaderRowBinding.inflate(LayoutInflater.from(context), container)

    /**
     * Number of close-icon taps, mirrored in account storage under
     * VIDEO_RECORD_CANCEL_PROMPT_TIMES.
     */
    private var count: Int = 0

    /**
     * The layout is set to GONE before the cancel, so the running fade's end callback, which also
     * sets GONE, has no further visible effect.
     */
    private fun hideTip() {
        binding.contentLayout.visibility = View.GONE
        binding.contentLayout.animate().cancel()
    }

    init {
        binding.iconImage.setDebouncedClickListener {
            hideTip()
            // The pre-increment stores the new total, so the first tap saves 1 and the second
            // saves 2.
            ServiceLocator.get(UserInfoService::class.java).saveAccountInt(AccountKey.VIDEO_RECORD_CANCEL_PROMPT_TIMES, ++count)
        }
        count = ServiceLocator.get(UserInfoService::class.java).loadAccountInt(AccountKey.VIDEO_RECORD_CANCEL_PROMPT_TIMES, 0)
    }

    fun showTip(event: RecordStateEvent) {
        if (!ViewCompat.isAttachedToWindow(container)) return
        if (event.isHide) {
            hideTip()
            return
        }
        // Cancelling the running fade fires its end callback, which sets GONE, so this must happen
        // before the VISIBLE assignment below or the restarted tip would vanish.
        if (binding.contentLayout.visibility == View.VISIBLE) {
            // 已显示
            binding.contentLayout.animate().cancel()
        }
        binding.contentLayout.visibility = View.VISIBLE
        count = ServiceLocator.get(UserInfoService::class.java).loadAccountInt(AccountKey.VIDEO_RECORD_CANCEL_PROMPT_TIMES, 0)
        // Example: with a stored count of 1, a cancel event still gets the 9000 ms highlighted
        // prompt and the icon; at 2 it gets the plain text for 4000 ms.
        val noLongerShowCancel = count > 1
        // 第一次取消时，可以较长时间展示，并同时展示取消按钮
        val duration = if (event.isCancel && !noLongerShowCancel) 9000 else 4000

        binding.titleText.apply {
            if (event.isCancel) {
                if (noLongerShowCancel) {
                    setText(getString(R.string.gaming_record_cant_cancel_prompt_1))
                } else {
                    val builder = SpannableStringBuilder(getString(R.string.gaming_record_cant_cancel_prompt))
                    // The span covers characters 6 through 13, so the string resource must be at
                    // least 14 characters long or setSpan throws.
                    builder.setSpan(ForegroundColorSpan(getColor(R.color.colorHighlight)), 6, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setText(builder, TextView.BufferType.SPANNABLE)
                }
            } else {
                setText(getString(R.string.gaming_record_cancel_prompt))
            }
        }
        binding.iconImage.visibility = if (event.isCancel && !noLongerShowCancel) View.VISIBLE else View.GONE
        val realDuration = max(duration, 1000)
        binding.contentLayout.apply {
            // Alpha is reset here because an earlier fade may have left it at 0.
            alpha = 1f
            animate().alpha(0f)
                    .setDuration(1000)
                    .setStartDelay(realDuration.toLong())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animator: Animator) {
                            binding.contentLayout.visibility = View.GONE
                        }

                        override fun onAnimationStart(animator: Animator) {
                        }

                        override fun onAnimationCancel(animator: Animator) {
                        }

                        override fun onAnimationRepeat(animator: Animator) {
                        }

                    }).start()

        }
    }

    companion object

}
