package app.handler

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine dispatcher that runs its blocks on [handler]'s looper. The immediate form runs a block
 * at once when already on that looper.
 */
class HandlerScope(private val handler: Handler, private val isImmediate: Boolean = false) : ScopeBase() {

    override val immediate: MainCoroutineDispatcher
        get() = if (isImmediate) this else HandlerScope(handler, true)

    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !isImmediate || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }
}
