package com.netease.android.cloudgame.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.netease.android.cloudgame.application.CGApp

/**
 * Screen metrics (dp/sp to px with the app's display density, screen and bar sizes), system bar
 * modes of an activity, and a few view and text helpers.
 */
object ScreenUtils {

    /** Colour of highlighted parts of a message. */
    private const val HIGHLIGHT_COLOR = 0xFF2BC46C.toInt()

    private fun density(): Float = CGApp.getResources().displayMetrics.density

    /** [dp] in pixels, rounded to the nearest pixel. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat())

    @JvmStatic
    fun dpToPx(dp: Float): Int = Math.round(dp * density())

    @JvmStatic
    fun spToPx(sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, CGApp.getResources().displayMetrics)

    /** Width and height of the app's window area in pixels. */
    @JvmStatic
    @JvmOverloads
    fun getScreenSize(context: Context? = null): Point {
        val metrics = (context ?: CGApp.getApplication()).resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = getScreenSize(context).y

    /** The whole display, system bars included. */
    @JvmStatic
    @JvmOverloads
    fun getRealSize(context: Context? = null): Point {
        val wm = (context ?: CGApp.getApplication()).getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealSize(size)
        return size
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int = systemDimen(context, "status_bar_height")

    @JvmStatic
    fun getActionBarHeight(context: Context?): Int {
        val c = context ?: CGApp.getApplication()
        val tv = TypedValue()
        return if (c.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, c.resources.displayMetrics)
        } else {
            dpToPx(56)
        }
    }

    private fun systemDimen(context: Context?, name: String): Int {
        val res = (context ?: CGApp.getApplication()).resources
        val id = res.getIdentifier(name, "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    @Suppress("DEPRECATION")
    private fun setFlag(activity: Activity, flag: Int, on: Boolean) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (on) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    }

    /** Dark status bar icons on a light background, or light icons when [light] is false. */
    @JvmStatic
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light)
        }
    }

    /** A dark status bar background, so its icons are light. */
    @JvmStatic
    fun setStatusBarDark(activity: Activity, dark: Boolean) = setLightStatusBar(activity, !dark)

    /** Status bar colour; the content is laid out under a transparent bar. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setStatusBarColor(activity: Activity, color: Int) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (color == Color.TRANSPARENT) {
            setFlag(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true)
        }
        window.statusBarColor = color
    }

    /** Content under a transparent status bar ([immersive]), or below an opaque one. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setImmersiveStatusBar(activity: Activity, immersive: Boolean) {
        setFlag(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE, immersive)
        if (immersive) setStatusBarColor(activity, Color.TRANSPARENT)
    }

    /** Hides (or shows again) the status bar. */
    @JvmStatic
    @JvmOverloads
    fun setFullScreen(activity: Activity, fullScreen: Boolean = true) {
        if (fullScreen) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    @Suppress("DEPRECATION")
    private fun immersiveFlags(hideStatusBar: Boolean, hideNavigationBar: Boolean, sticky: Boolean): Int {
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (hideStatusBar) flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN
        if (hideNavigationBar) {
            flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
        if (sticky) flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        return flags
    }

    /** Hides the chosen system bars; with [sticky] they come back only while swiped in. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setImmersive(activity: Activity, hideStatusBar: Boolean, hideNavigationBar: Boolean, sticky: Boolean) {
        activity.window.decorView.systemUiVisibility = immersiveFlags(hideStatusBar, hideNavigationBar, sticky)
    }

    /** The same flags on a view of its own window (a popup over a game). */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun applyFlags(view: View, hideStatusBar: Boolean, hideNavigationBar: Boolean, sticky: Boolean) {
        view.systemUiVisibility = immersiveFlags(hideStatusBar, hideNavigationBar, sticky)
    }

    /** Full-screen play: both bars hidden, sticky. */
    @JvmStatic
    fun hideSystemUi(activity: Activity) = setImmersive(activity, true, true, true)

    @JvmStatic
    fun hideSystemUiDelayed(activity: Activity, delayMillis: Long) {
        activity.window.decorView.postDelayed({
            if (!activity.isFinishing) hideSystemUi(activity)
        }, delayMillis)
    }

    /** Greys a view and its children out (or back). */
    @JvmStatic
    fun setGrayMode(view: View, gray: Boolean) {
        if (gray) {
            val paint = Paint()
            paint.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        } else {
            view.setLayerType(View.LAYER_TYPE_NONE, null)
        }
    }

    /** Enables or disables a view and all views inside it. */
    @JvmStatic
    fun setViewEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) setViewEnabled(view.getChildAt(i), enabled)
        }
    }

    /** Puts [newView] in [anchor]'s place in its parent, with the anchor's layout params. */
    @JvmStatic
    fun replaceView(anchor: View, newView: View) {
        val parent = anchor.parent as? ViewGroup ?: return
        val index = parent.indexOfChild(anchor)
        val params = anchor.layoutParams
        parent.removeViewAt(index)
        parent.addView(newView, index, params)
    }

    /** Shows [floatingView] over the whole activity content that [host] belongs to. */
    @JvmStatic
    fun attachFloatingView(host: View, floatingView: View) {
        val content = ViewUtils.getActivity(host)?.findViewById<ViewGroup>(android.R.id.content)
            ?: host.rootView as? ViewGroup ?: return
        content.addView(floatingView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** A plain drawable of the colour resource [colorRes]. */
    @JvmStatic
    fun createDrawable(colorRes: Int): Drawable = ColorDrawable(CGApp.getResources().getColor(colorRes))

    @JvmStatic
    fun createRoundedDrawable(color: Int, radius: Int): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius.toFloat()
    }

    /** [text] with each occurrence of every part in [color]. */
    @JvmStatic
    fun highlightText(text: CharSequence, color: Int, vararg parts: String?): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text)
        val plain = text.toString()
        for (part in parts) {
            if (part.isNullOrEmpty()) continue
            var start = plain.indexOf(part)
            while (start >= 0) {
                builder.setSpan(ForegroundColorSpan(color), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = plain.indexOf(part, start + part.length)
            }
        }
        return builder
    }

    @JvmStatic
    fun highlight(text: CharSequence, vararg parts: String?): SpannableStringBuilder =
        highlightText(text, HIGHLIGHT_COLOR, *parts)

    /** Sets the string [stringRes] on [textView] with the characters [start] to [end] in [color]. */
    @JvmStatic
    fun setColoredText(textView: TextView, stringRes: Int, start: Int, end: Int, color: Int) {
        val builder = SpannableStringBuilder(textView.context.getString(stringRes))
        builder.setSpan(ForegroundColorSpan(color), start, minOf(end, builder.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = builder
    }
}
