package util

import android.content.Context
import android.content.ContextWrapper
import com.netease.android.cloudgame.application.CGApp

object ContextUtils {
    /** The context at the bottom of [context]'s wrappers (an activity's own base context). */
    @JvmStatic
    fun unwrapContext(context: Context): Context {
        var ctx = context
        while (ctx is ContextWrapper) {
            ctx = ctx.baseContext ?: break
        }
        return ctx
    }

    @JvmStatic
    fun getAppContext(): Context = CGApp.getApplication()
}
