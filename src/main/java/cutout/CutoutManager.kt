package cutout

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.netease.android.cloudgame.utils.ViewUtils

/**
 * The display cutout (notch): whether the screen has one, how tall it is, whether a view lies in
 * it, padding views out of it, and letting a full-screen window draw into it.
 */
object CutoutManager {
    private const val MODE_DEFAULT = 0
    private const val MODE_SHORT_EDGES = 1

    private fun cutoutRects(view: View?): List<Rect> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return emptyList()
        return view?.rootWindowInsets?.displayCutout?.boundingRects.orEmpty()
    }

    private fun decor(target: Any?): View? = when (target) {
        is View -> target
        is Activity -> target.window?.decorView
        is Context -> ViewUtils.getActivity(target)?.window?.decorView
        else -> null
    }

    /** Whether the screen of [target] (an activity, a view or its context) has a cutout. */
    @JvmStatic
    fun hasCutout(target: Any?): Boolean = cutoutRects(decor(target)).isNotEmpty()

    /** Cutouts are reported by the system from Android 9 on. */
    @JvmStatic
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /** The height the cutout takes at the top of [target]'s window, 0 without one. */
    @JvmStatic
    fun getCutoutHeight(target: Any?): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0
        return decor(target)?.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
    }

    /** The user chose to hide the cutout behind a black bar: not something stock Android offers. */
    @JvmStatic
    fun isCutoutHidden(activity: Activity): Boolean = false

    /** Whether [view], as laid out on screen, overlaps the cutout. */
    @JvmStatic
    fun isInCutOut(view: View): Boolean {
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        val rect = Rect(loc[0], loc[1], loc[0] + view.width, loc[1] + view.height)
        return cutoutRects(view).any { Rect.intersects(it, rect) }
    }

    /** Adds the cutout's safe insets to the padding saved in [padding]. */
    @JvmStatic
    fun applyCutOut(view: View, padding: Rect) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val cutout = view.rootWindowInsets?.displayCutout ?: return
        view.setPadding(padding.left + cutout.safeInsetLeft, padding.top + cutout.safeInsetTop,
            padding.right + cutout.safeInsetRight, padding.bottom + cutout.safeInsetBottom)
    }

    /** Puts back the padding saved in [padding]. */
    @JvmStatic
    fun restoreCutOut(view: View, padding: Rect) {
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom)
    }

    /** Lets [activity]'s window draw into the cutout (or keeps it out). */
    @JvmStatic
    fun setEnabled(activity: Activity, enabled: Boolean) {
        val window = activity.window ?: return
        val lp = window.attributes
        if (setMode(lp, if (enabled) MODE_SHORT_EDGES else MODE_DEFAULT)) window.attributes = lp
    }

    /** Draws into the cutout. */
    @JvmStatic
    fun applyCutout(activity: Activity) = setEnabled(activity, true)

    /** Only a full-screen game draws into the cutout. */
    @JvmStatic
    fun setFullscreen(activity: Activity, fullscreen: Boolean) = setEnabled(activity, fullscreen)

    /** Short-edge mode on [lp]: the window may draw into a cutout on the short edges. */
    @JvmStatic
    fun applyShortEdgeMode(lp: WindowManager.LayoutParams, enabled: Boolean): Boolean =
        setMode(lp, if (enabled) MODE_SHORT_EDGES else MODE_DEFAULT)

    private fun setMode(lp: WindowManager.LayoutParams, mode: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = mode
            return true
        }
        // Some vendor builds before Android 9 carry the same field.
        return try {
            WindowManager.LayoutParams::class.java.getField("layoutInDisplayCutoutMode").setInt(lp, mode)
            true
        } catch (e: ReflectiveOperationException) {
            false
        }
    }
}
