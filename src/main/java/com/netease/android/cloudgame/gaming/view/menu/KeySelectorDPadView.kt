/*
 * Shows four labels arranged as a direction pad, filled from one XML attribute split on commas and
 * assigned in top, left, bottom, right order.
 */
package com.netease.android.cloudgame.gaming.view.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding3.FourTextBinding
import app.resources.LayoutAttrIds

/**
 * 方向键组件
 */
class KeySelectorDPadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = FourTextBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The string is read before recycle() frees the TypedArray; when the attribute is absent no
     * label is set, and missing entries such as a three-item list leave the right label with null
     * text.
     */
    init {
        // 属性值为逗号分隔的四个文字
        context.obtainStyledAttributes(attrs, LayoutAttrIds.keySelectorDPad).let {
            val content = it.getString(LayoutAttrIds.keySelectorDPadTexts)
            it.recycle()
            content?.split(',')
        }?.let {
            binding.topText.text = it.getOrNull(0)
            binding.leftText.text = it.getOrNull(1)
            binding.bottomText.text = it.getOrNull(2)
            binding.rightText.text = it.getOrNull(3)
        }
    }
}
