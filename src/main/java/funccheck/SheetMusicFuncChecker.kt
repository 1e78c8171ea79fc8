package funccheck

import android.app.Activity
import android.content.Context
import com.netease.android.cloudgame.floatwindow.FloatWindowUtils
import com.netease.android.cloudgame.plugin.sheetmusic.floating.FloatNotSupportWindow
import com.netease.android.cloudgame.plugin.sheetmusic.model.SheetMusicFunc
import com.netease.android.cloudgame.utils.getActivity

/**
 * Whether a function of the sheet tool (record, edit, share, ...) can be used where the tool
 * shows: not in a float window over other apps, where a window says so, nor without an activity.
 */
object SheetMusicFuncChecker {
    /** The activity to use the function in, or null when it can't be used here. */
    @JvmStatic
    fun check(context: Context, func: SheetMusicFunc): Activity? {
        if (FloatWindowUtils.isContextDetached(context)) {
            FloatNotSupportWindow(context, func).show()
            return null
        }
        return context.getActivity()
    }

    /** Runs block with the activity when the function can be used; returns that activity or null. */
    @JvmStatic
    fun check(context: Context, func: SheetMusicFunc, block: (Activity) -> Unit): Activity? =
        check(context, func)?.also(block)
}
