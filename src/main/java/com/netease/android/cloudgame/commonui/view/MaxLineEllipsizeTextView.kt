/*
 * After each layout, re-measures the text with no line limit at the view's width and, if it needs
 * more than maxLines lines, ellipsizes it to the summed width of the first maxLines lines. The
 * ellipsize callback stores where the cut starts; an outside setText clears that and the truncated
 * flag.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.netease.android.cloudgame.application.CGApp
import logging.Logger

/**
 * 设置了 maxLines 时，按前 maxLines 行的总宽度对文字做 ellipsize，
 * 并记录省略开始的位置
 */
class MaxLineEllipsizeTextView (context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs), TextUtils.EllipsizeCallback {

    private val tag = "MaxLineEllipsizeTextView"
    private var truncated: Boolean = false

    var ellipsizeStart: Int = 0
        private set

    fun isTruncated() = truncated

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        try {
            val tempLayout = StaticLayout(text,
                    paint,
                    width,
                    Layout.Alignment.ALIGN_NORMAL,
                    lineSpacingMultiplier,
                    lineSpacingExtra,
                    false)
            if (CGApp.appInfo.isDebug)
                Logger.debug(tag, "maxLines $maxLines, lineCount ${tempLayout.lineCount}")
            if (maxLines in 1 until tempLayout.lineCount) {
                var maxWidth = 0f
                for (index in 0 until maxLines) {
                    maxWidth += tempLayout.getLineWidth(index)
                }
                if (maxWidth > 0f) {
                    // ellipsized runs during this call, before the text is replaced.
                    val ellipsizeText = TextUtils.ellipsize(text, paint, maxWidth, ellipsize, false, this)
                    if (CGApp.appInfo.isDebug)
                        Logger.debug(tag, "ellipsize $ellipsizeText, text $text")
                    truncated = text != ellipsizeText
                    // The parent's setText is called directly, so this class's override does not
                    // reset the state just set.
                    super.setText(ellipsizeText, BufferType.SPANNABLE)
                }
            }
        } catch (e: Exception) {
            // Failures are only logged; the text stays as it was.
            Logger.error(tag, e)
        }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        Logger.info(tag, "clear ellipsize")
        truncated = false
        ellipsizeStart = 0
    }

    override fun ellipsized(start: Int, end: Int) {
        if (CGApp.appInfo.isDebug)
            Logger.debug(tag, "ellipsize: $start - $end")
        ellipsizeStart = start
    }
}
