/*
 * Puts one centred text view in a float window tagged "ToolSubWindow"; the init block builds and
 * places the text, and a tap on it dismisses the window.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.floating

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.netease.android.cloudgame.floatwindow.FloatWindow
import com.netease.android.cloudgame.plugin.sheetmusic.model.SheetMusicFunc
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudpc.R

/** Tells, over other apps, that a function of the sheet tool is not available in float mode; a tap closes it. */
class FloatNotSupportWindow @JvmOverloads constructor(context: Context, func: SheetMusicFunc? = null) :
    FloatWindow(context, "ToolSubWindow") {
    init {
        // One 16 dp value, converted to pixels, pads all four sides.
        val padding = dpToPx(16, context)
        setContentView(TextView(context).apply {
            // A null func falls back to UNDEFINED, so the message always has a tips name to format
            // in.
            text = formatResString(R.string.float_not_support, (func ?: SheetMusicFunc.UNDEFINED).tipsName)
            setTextColor(0xFFFFFFFF.toInt())
            // Alpha 0xCC gives a mostly opaque black backdrop behind the white text.
            setBackgroundColor(0xCC000000.toInt())
            setPadding(padding, padding, padding, padding)
            setOnClickListener { dismiss() }
        })
        setGravity(Gravity.CENTER)
        setOutsideTouchable(true)
    }
}
