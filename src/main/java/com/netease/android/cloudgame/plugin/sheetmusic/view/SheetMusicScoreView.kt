/*
 * Shows a running score out of 100 as text in one switcher, a level icon in another switcher and a
 * bar whose width follows the score. setTotalCount sets scoreUnit, the share of 100 for one point
 * of item score. addScore adds score times that unit, swaps the icon by level and refreshes text
 * and bar. reset zeroes the score and rewinds both switchers, and getScore returns the score
 * rounded as displayed, e.g. 12.25 as 12.3.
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
import androidx.core.view.forEach
import androidx.core.view.isVisible
import app.sheetmusic.binding.SwitcherBinding2
import com.netease.android.cloudgame.api.sheetmusic.model.ScoreLevel
import com.netease.android.cloudgame.utils.getColorValue
import java.math.RoundingMode
import java.text.DecimalFormat
import sheetmusic.R

class SheetMusicScoreView : ConstraintLayout {
    private val binding = SwitcherBinding2.inflate(LayoutInflater.from(context), this)

    private var currentScore = 0.0
    /**
     * Stays 0 until setTotalCount runs, so addScore adds nothing before then.
     */
    private var scoreUnit = 0.0
    // 分数格式化工具
    private val scoreFormat = DecimalFormat("#.#").apply {
        roundingMode = RoundingMode.HALF_UP
    }

    private val levelImageIds = arrayOf(
        R.drawable.level_first,
        R.drawable.level_second,
        R.drawable.level_third
    )

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // 设置切换器的视图工厂
        binding.imageSwitcher.setFactory { createImageView(context) }
        binding.textSwitcher.setFactory { createTextView(context) }
    }

    // 创建 ImageView
    private fun createImageView(context: Context): View {
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    // 创建 TextView
    private fun createTextView(context: Context): View {
        return AppCompatTextView(context).apply {
            setTextColor(R.color.scoreText.getColorValue())
            textSize = 14f
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    // 更新分数布局
    private fun updateScoreView() {
        binding.textSwitcher.setText(scoreFormat.format(currentScore))
        // 按分数更新进度条
        (binding.divider.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The bar's share of its constraint width is score/100, e.g. 37.5 gives 0.375.
            this.matchConstraintPercentWidth = (currentScore / 100).toFloat()
        }
        // Reassigning the same params object requests a layout, which applies the changed percent.
        binding.divider.layoutParams = binding.divider.layoutParams
    }

    // 添加分数
    fun addScore(level: ScoreLevel, score: Double) {
        currentScore += score * scoreUnit
        // Ordinals beyond the three icons reuse the last one.
        val imageIndex = level.ordinal.coerceAtMost(levelImageIds.size - 1)
        binding.imageSwitcher.setImageResource(levelImageIds[imageIndex])
        updateScoreView()
    }

    // 设置总数，计算单位分数
    fun setTotalCount(total: Int) {
        // Totals below 1 count as 1, e.g. 40 gives 2.5 per point and 0 gives 100.
        scoreUnit = 100.0 / total.coerceAtLeast(1)
    }

    // 重置分数与切换器状态
    fun reset() {
        currentScore = 0.0
        binding.textView.isVisible = true
        binding.imageSwitcher.forEach { it.clearAnimation() }
        // reset hides the switcher's existing child views and clears its first-animation state.
        binding.imageSwitcher.reset()
        binding.textSwitcher.forEach { it.clearAnimation() }
        binding.textSwitcher.reset()
        updateScoreView()
    }

    // 隐藏 textView
    fun hide() {
        binding.textView.isVisible = false
    }

    // 获取当前分数
    fun getScore(): Double = scoreFormat.parse(scoreFormat.format(currentScore))?.toDouble() ?: 0.0
}
