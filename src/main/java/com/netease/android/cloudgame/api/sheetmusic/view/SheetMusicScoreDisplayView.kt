/*
 * Shows a sheet-music score as a percentage value text styled by tier. updateScore asks the
 * activity-scoped view model for the ScoreCalculator that matches a percent and passes both to
 * applyScore. applyScore sets the texts and, by levelCode, picks icons, colors and a gradient for
 * the value text. The gradient needs the text's height, so it is applied at once when the text is
 * already laid out, or else deferred to a one-shot layout listener held in
 * pendingGradientListener. setViewScale resizes the icons, text and padding by a single factor.
 */
package com.netease.android.cloudgame.api.sheetmusic.view

import model.ScoreCalculator
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.constants.ColorRes
import app.constants.DrawableRes
import app.constants.StringRes
import com.netease.android.cloudgame.api.sheetmusic.viewmodel.SheetMusicScoreViewModel
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.colorOf
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.formatResString
import binding3.GroupedInfoBinding

class SheetMusicScoreDisplayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Inflated with this view as parent, so the binding's views sit inside this ConstraintLayout.
     */
    val binding = GroupedInfoBinding.inflate(LayoutInflater.from(context), this)

    // Gradient listener waiting for the value text's first layout, if any
    private var pendingGradientListener: View.OnLayoutChangeListener? = null

    // Shared with the hosting activity's view model store
    private val scoreViewModel by ViewModelLazy(
        SheetMusicScoreViewModel::class,
        { findFragmentActivity()?.viewModelStore ?: ViewModelStore() },
        {
            (findFragmentActivity() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
        }
    )

    /**
     * Renders the matching config and returns it, so the caller works with the same result that is
     * shown.
     */
    fun updateScore(percent: Double): ScoreCalculator {
        val scoreResult = scoreViewModel.findScoreConfig(percent)
        applyScore(percent, scoreResult)
        return scoreResult
    }

    fun applyScore(
        percent: Double,
        score: ScoreCalculator
    ) {
        // A listener left by an earlier call may not have fired yet; dropping it stops an old
        // tier's gradient from landing on top of the current style.
        pendingGradientListener?.let { binding.valueText.removeOnLayoutChangeListener(it) }
        pendingGradientListener = null
        // The percent is formatted through a string resource rather than shown raw.
        binding.valueText.text = formatResString(StringRes.sheet_music_score_value, percent)
        binding.subtitleText.text = score.tipsText

        // Only "0" and "1" get the decorated styles; any other code, unknown ones included, falls
        // to else. For example, "2" hides contentGroup and leaves plain white text.
        when (score.levelCode) {
            "0" -> {
                binding.contentGroup.visibility = VISIBLE

                binding.leftIcon.setImageResource(DrawableRes.sheet_music_divider_gold)
                binding.rightIcon.setImageResource(DrawableRes.sheet_music_divider_gold)
                binding.iconImage.setImageResource(DrawableRes.sheet_music_icon_gold)

                // Laid out with no pending layout means the height is current, so the gradient can
                // be built now; otherwise the height may be zero or about to change.
                if (ViewCompat.isLaidOut(binding.valueText) && !binding.valueText.isLayoutRequested) {
                    binding.valueText.paint.shader = LinearGradient(
                        0f,
                        0f,
                        0f,
                        binding.valueText.height.toFloat(),
                        intArrayOf(colorOf(ColorRes.score_primary), Color.WHITE),
                        null,
                        Shader.TileMode.CLAMP
                    )
                } else {
                    // Kept so that a later applyScore can remove it before it fires.
                    pendingGradientListener = PrimaryGradientListener(binding).also {
                        binding.valueText.addOnLayoutChangeListener(it)
                    }
                }
                binding.subtitleText.setTextColor(colorOf(ColorRes.score_primary))
                binding.titleText.setTextColor(colorOf(ColorRes.score_primary))
            }

            "1" -> {
                binding.contentGroup.visibility = VISIBLE
                binding.leftIcon.setImageResource(DrawableRes.sheet_music_divider_mint)
                binding.rightIcon.setImageResource(DrawableRes.sheet_music_divider_mint)
                binding.iconImage.setImageResource(DrawableRes.sheet_music_icon_mint)

                if (ViewCompat.isLaidOut(binding.valueText) && !binding.valueText.isLayoutRequested) {
                    binding.valueText.paint.shader = LinearGradient(
                        0f,
                        0f,
                        0f,
                        binding.valueText.height.toFloat(),
                        intArrayOf(Color.WHITE, Color.parseColor("#9BE1D6")),
                        null,
                        Shader.TileMode.CLAMP
                    )
                } else {
                    // Same deferral as the primary tier, with the mint colors.
                    pendingGradientListener = MintGradientListener(binding).also {
                        binding.valueText.addOnLayoutChangeListener(it)
                    }
                }
                binding.subtitleText.setTextColor(colorOf(ColorRes.score_mint))
                binding.titleText.setTextColor(Color.parseColor("#B2E8DF"))
            }

            else -> {
                binding.contentGroup.visibility = GONE
                // The paint keeps any gradient from an earlier tier, and a shader draws over the
                // plain text color, so it must be cleared for the white below to show.
                binding.valueText.paint.shader = null
                binding.valueText.setTextColor(colorOf(ColorRes.white))
                binding.subtitleText.setTextColor(colorOf(ColorRes.black))
                binding.titleText.setTextColor(colorOf(ColorRes.score_default))
            }
        }
    }

    /**
     * Every size is a dp value times scale, converted to pixels; at scale 0.5 the left icon
     * becomes 18 dp and the value text 32 dp.
     */
    fun setViewScale(scale: Float) {
        // 左右图标
        (binding.leftIcon.layoutParams as LayoutParams).apply {
            width = dpToPx(36 * scale, context)
            height = dpToPx(36 * scale, context)
        }
        // Assigning the params back, even the same object, requests a new layout with the changed
        // sizes.
        binding.leftIcon.layoutParams = binding.leftIcon.layoutParams

        (binding.rightIcon.layoutParams as LayoutParams).apply {
            width = dpToPx(30 * scale, context)
            height = dpToPx(30 * scale, context)
            bottomMargin = dpToPx(2 * scale, context)
        }
        binding.rightIcon.layoutParams = binding.rightIcon.layoutParams

        // 中间图标
        (binding.iconImage.layoutParams as LayoutParams).apply {
            width = dpToPx(10 * scale, context)
            height = dpToPx(10 * scale, context)
            marginStart = dpToPx(26 * scale, context)
            topMargin = dpToPx(13 * scale, context)
        }
        binding.iconImage.layoutParams = binding.iconImage.layoutParams

        // 文字
        binding.valueText.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP, 64f * scale
        )

        // DIP units make text follow scale but not the system font size setting; at scale 1 the
        // sizes are 64, 28 and 32 dp.
        binding.titleText.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP, 28f * scale
        )

        binding.subtitleText.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP, 32f * scale
        )

        // Only the top and bottom padding scale; left and right keep their current values.
        setPadding(
            paddingLeft, dpToPx(24 * scale, context),
            paddingRight, dpToPx(24 * scale, context)
        )
    }
}
