/*
 * Shows a running score out of 100 in three ways: as text, as a bar whose width follows the score,
 * and as a star icon for the level of the last hit. setTotalNotes sets how much one note is worth
 * and must come before addScore. Each addScore adds to the score and refreshes all three displays.
 * reset sets the score back to zero and clears any switcher animations still running.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.sheetmusic.binding.SwitcherBinding
import com.netease.android.cloudgame.api.sheetmusic.model.ScoreLevel
import com.netease.android.cloudgame.utils.getColorCompat
import java.math.RoundingMode
import java.text.DecimalFormat
import sheetmusic.CountDownImageRes
import sheetmusic.PluginColorRes

class NSHSheetMusicScoreView : ConstraintLayout {

    private val binding: SwitcherBinding =
        SwitcherBinding.inflate(LayoutInflater.from(context), this)

    private var scoreFormat =
        DecimalFormat("#.#").apply { roundingMode = RoundingMode.HALF_UP }

    private var score = 0.0
    /**
     * Points for one full note, computed as 100 divided by the total notes. It stays 0 until
     * setTotalNotes is called, so any addScore before that adds nothing.
     */
    private var scorePerNote = 0.0
    private val starIcons = arrayOf(
        CountDownImageRes.scoreLevelFirst,
        CountDownImageRes.scoreLevelSecond,
        CountDownImageRes.scoreLevelThird
    )

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding.imageSwitcher.setFactory { createNoteImage(context) }
        binding.textSwitcher.setFactory { createScoreText(context) }
    }

    companion object {
        private fun createNoteImage(context: Context): View {
            return ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).also { it.gravity = Gravity.CENTER }
            }
        }

        private fun createScoreText(context: Context): View {
            return AppCompatTextView(context).apply {
                setTextColor(getColorCompat(PluginColorRes.scoreText))
                textSize = 14F
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).also { it.gravity = Gravity.CENTER }
            }
        }
    }

    private fun refreshScoreDisplay() {
        binding.textSwitcher.setText(scoreFormat.format(score))
        binding.overlay.apply {
            val params: ConstraintLayout.LayoutParams = layoutParams as ConstraintLayout.LayoutParams
            // The overlay width is a fraction of its constraint: a score of 62.5 gives 0.625, and
            // a score of 100 fills it.
            params.matchConstraintPercentWidth = (score / 100).toFloat()
            layoutParams = params
        }
    }

    fun addScore(level: ScoreLevel, points: Double) {
        // Example: with 40 notes scorePerNote is 2.5, so points of 0.5 add 1.25.
        score += points * scorePerNote
        // Levels past the third share the third icon.
        val idx = level.ordinal.coerceAtMost(starIcons.size - 1)
        binding.imageSwitcher.setImageResource(starIcons[idx])
        refreshScoreDisplay()
    }

    fun setTotalNotes(total: Int) {
        // A total of 0 or less is treated as 1, so one note is then worth the full 100.
        scorePerNote = 100.0 / total.coerceAtLeast(1)
    }

    fun reset() {
        score = 0.0
        binding.label.visibility = VISIBLE
        binding.imageSwitcher.apply {
            // Animations on both children are cleared before reset so no transition in progress
            // keeps running on the reset views.
            for (i in 0 until childCount) {
                getChildAt(i).clearAnimation()
            }
            reset()
        }
        binding.textSwitcher.apply {
            for (i in 0 until childCount) {
                getChildAt(i).clearAnimation()
            }
            reset()
        }
        refreshScoreDisplay()
    }

    fun hide() {
        binding.label.visibility = GONE
    }

    fun getScore(): Double {
        // Rounds through the one-decimal HALF_UP format, so 87.25 becomes "87.3" and then 87.3. A
        // failed parse gives 0.0.
        return scoreFormat.parse(scoreFormat.format(score))?.toDouble() ?: 0.0
    }
}
