/*
 * Builds Android Handlers for a Looper, choosing how to get an asynchronous one by SDK level. When
 * async is false or the SDK is below API 16, a plain Handler is returned. API 28 and above call
 * createAsync by reflection. API 16 to 27 call the three-argument constructor by reflection,
 * falling back to a plain Handler if it is missing.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

/**
 * 根据SDK版本创建Handler
 */
object HandlerFactory {

    /**
     * Built once when the object initializes; any exception from handler creation or from the cast
     * leaves it null instead of failing initialization.
     */
    private val mainScope: ScopeBase? = runCatching {
        HandlerScope(createHandler(Looper.getMainLooper(), true)) as ScopeBase
    }.getOrNull()

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async) return Handler(looper)

        // API 16 以下直接创建普通 Handler
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return Handler(looper)
        }

        return when {
            // API 28+ 使用 createAsync
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                // Reflection failures in this branch propagate to the caller.
                val m = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                m.invoke(null, looper) as Handler
            }
            // API 16~27 使用构造函数
            else -> {
                try {
                    val c = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.java
                    )
                    c.newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    // The fallback handler is not asynchronous.
                    Handler(looper)
                }
            }
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
