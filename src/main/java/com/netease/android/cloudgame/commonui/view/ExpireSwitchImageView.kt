/*
 * A SwitchImageView that shows an alternate drawable for its on or off state while the current
 * time lies inside a window for that state. getCurrentSrc checks the clock against the window each
 * time it is asked. Outside the window it falls back to the normal on/off source. The setters
 * store the drawable and window, then set the same on/off state again to refresh the shown source.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.netease.android.cloudgame.utils.getDrawable2

class ExpireSwitchImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SwitchImageView(context, attrs, defStyleAttr) {

    private var onDrawable: Drawable? = null
    /**
     * Window start and end in epoch milliseconds, inclusive at both ends. The default 0..0 window
     * never contains the current time.
     */
    private val onRange: LongArray = longArrayOf(0, 0)

    private var offDrawable: Drawable? = null
    private val offRange: LongArray = longArrayOf(0, 0)

    @Suppress("SENSELESS_COMPARISON")
    override fun getCurrentSrc(): Drawable? {
        // SwitchImageView's constructor asks for the source before the windows exist: the normal
        // on/off source then.
        if (onRange == null || offRange == null) return super.getCurrentSrc()
        // The clock is read only when the source is requested. Nothing in this class asks again
        // when a window opens or closes.
        val now = System.currentTimeMillis()
        val ret: Drawable?
        if (isOn()) {
            // With window 1000..2000: now = 1500 gives onDrawable, even if it is null; now = 2001
            // gives getOnSrc().
            ret = if (now < onRange[0] || now > onRange[1]) getOnSrc() else onDrawable
        } else {
            ret = if (now < offRange[0] || now > offRange[1]) getOffSrc() else offDrawable
        }
        return ret
    }

    fun setOffDrawableRes(@DrawableRes offDrawable: Int, offStart: Long, offEnd: Long) {
        setOffDrawable(getDrawable2(offDrawable), offStart, offEnd)
    }

    fun setOffDrawable(offDrawable: Drawable?, offStart: Long, offEnd: Long) {
        this.offDrawable = offDrawable
        offRange[0] = offStart
        offRange[1] = offEnd
        // Sets the current on/off state again, the step that refreshes the displayed source after
        // the drawable or window changes.
        setIsOn(isOn())
    }

    fun setOnDrawableRes(@DrawableRes onDrawable: Int, onStart: Long, onEnd: Long) {
        setOnDrawable(getDrawable2(onDrawable), onStart, onEnd)
    }

    fun setOnDrawable(onDrawable: Drawable?, onStart: Long, onEnd: Long) {
        this.onDrawable = onDrawable
        onRange[0] = onStart
        onRange[1] = onEnd
        setIsOn(isOn())
    }
}
