/*
 * Shows a numeric score with an icon and a color scheme chosen by the score's level. loadScore
 * asks a SheetMusicScoreViewModel for the ScoreCalculator that matches the score, and bindScore
 * applies it: formatted text, an icon from imageUrl, then a vertical gradient on the count text
 * for level codes "0" and "1", or plain colors for any other code. A gradient needs the text's
 * height, so if the view is not laid out yet it is deferred to a one-shot layout listener. Only
 * one such listener is pending at a time.
 */
package com.netease.android.cloudgame.api.sheetmusic.view

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.netease.android.cloudgame.api.sheetmusic.viewmodel.SheetMusicScoreViewModel
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getFormattedString
import binding3.TitleIconBinding
import model.ScoreCalculator
import sheetmusic.R

class NSHSheetMusicScoreDisplayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    /**
     * Inflated with this view as parent, so the card's children are attached here at construction.
     */
    val binding: TitleIconBinding = TitleIconBinding.inflate(LayoutInflater.from(context), this)
    // Gradient listener waiting for the count text's first layout, if any
    private var pendingGradientListener: View.OnLayoutChangeListener? = null
    /**
     * The view model comes from the enclosing FragmentActivity's store and is shared with that
     * activity. With no such activity, a fresh ViewModelStore is used and the instance belongs to
     * this view alone.
     */
    private val scoreViewModel: SheetMusicScoreViewModel by ViewModelLazy(SheetMusicScoreViewModel::class, {
        findFragmentActivity()?.viewModelStore ?: ViewModelStore()
    }, {
        (findFragmentActivity() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
    })

    /**
     * Returns the calculator so callers can use the same config the view displays.
     */
    fun loadScore(score: Double): ScoreCalculator {
        val calculator = scoreViewModel.findScoreConfig(score)
        bindScore(score, calculator)
        return calculator
    }

    private fun bindScore(score: Double, calculator: ScoreCalculator) {
        val binding = binding
        // Removing the previous pending listener first stops a late layout from painting the old
        // level's gradient over the new one.
        pendingGradientListener?.let { binding.countText.removeOnLayoutChangeListener(it) }
        pendingGradientListener = null
        binding.countText.text = getFormattedString(R.string.sheet_music_score_format, score)
        val url = calculator.imageUrl
        // The icon is loaded only for URLs starting with "http". Otherwise iconImage keeps
        // whatever it showed before.
        if (url != null && url.startsWith("http")) {
            ImageLoader.glideLoader.displayUrl(context, binding.iconImage, calculator.imageUrl)
        }
        // The gradient needs the text height, so it waits for layout when there is none yet
        when (calculator.levelCode) {
            "0" -> {
                // Laid out with no pending layout request means the height is final, so the shader
                // can be built now. The gradient runs from the top (0) to the bottom edge, and
                // CLAMP holds the end colors beyond it.
                if (binding.countText.isLaidOut && !binding.countText.isLayoutRequested) {
                    binding.countText.paint.shader = LinearGradient(0f, 0f, 0f, binding.countText.height.toFloat(),
                        intArrayOf(getColor(R.color.score_gold_gradient_start), Color.WHITE), null, Shader.TileMode.CLAMP)
                } else {
                    pendingGradientListener = GoldenGradientListener(binding).also {
                        binding.countText.addOnLayoutChangeListener(it)
                    }
                }
                binding.titleText.setTextColor(getColor(R.color.score_title_gold))
            }
            "1" -> {
                if (binding.countText.isLaidOut && !binding.countText.isLayoutRequested) {
                    binding.countText.paint.shader = LinearGradient(0f, 0f, 0f, binding.countText.height.toFloat(),
                        intArrayOf(Color.WHITE, Color.parseColor("#803DA2DA")), null, Shader.TileMode.CLAMP)
                } else {
                    pendingGradientListener = BlueGradientListener(binding).also {
                        binding.countText.addOnLayoutChangeListener(it)
                    }
                }
                binding.titleText.setTextColor(getColor(R.color.score_title_blue))
            }
            else -> {
                // The shader has to be cleared here because the paint otherwise keeps a gradient
                // from an earlier level "0" or "1" bind.
                binding.countText.paint.shader = null
                binding.countText.setTextColor(getColor(R.color.score_text_normal))
                binding.titleText.setTextColor(getColor(R.color.score_title_normal))
            }
        }
    }

    /**
     * Removes itself on the first layout, so the gradient is built once from the height at that
     * moment. The outer view's field still points to it, and removing an already-removed listener
     * later has no effect.
     */
    private class GoldenGradientListener(private val binding: TitleIconBinding) : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            v.removeOnLayoutChangeListener(this)
            binding.countText.paint.shader = LinearGradient(0f, 0f, 0f, binding.countText.height.toFloat(),
                intArrayOf(getColor(R.color.score_gold_gradient_start), Color.WHITE), null, Shader.TileMode.CLAMP)
        }
    }

    private class BlueGradientListener(private val binding: TitleIconBinding) : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            v.removeOnLayoutChangeListener(this)
            binding.countText.paint.shader = LinearGradient(0f, 0f, 0f, binding.countText.height.toFloat(),
                intArrayOf(Color.WHITE, Color.parseColor("#803DA2DA")), null, Shader.TileMode.CLAMP)
        }
    }
}
