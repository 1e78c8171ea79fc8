package com.netease.android.cloudgame.statemachine

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import fsm.IState
import fsm.State

/**
 * A process run by states. States send it messages (one argument goes as the message's obj, several
 * as an array) and post events, which reach onAction at once; a message that the current state
 * leaves unhandled reaches onAction too, with its arguments.
 */
abstract class AbstractProcess(private var lifecycleOwner: LifecycleOwner?) : LifecycleObserver {
    private val states = HashMap<Class<out State>, State>()

    fun getLifecycleOwner(): LifecycleOwner? = lifecycleOwner

    fun setLifecycleOwner(owner: LifecycleOwner?) {
        lifecycleOwner = owner
    }

    fun getStates(): Map<Class<out State>, State> = states

    open fun registerState(stateClass: Class<out State>, state: State) {
        states[stateClass] = state
        state.unhandled = { msg ->
            when (val obj = msg.obj) {
                null -> onAction(msg.what)
                is Array<*> -> onAction(msg.what, *obj)
                else -> onAction(msg.what, obj)
            }
        }
    }

    abstract fun getCurrentState(): IState?

    abstract fun onAction(action: Int, vararg args: Any?)

    abstract fun sendMessage(what: Int, obj: Any?, delay: Int)

    abstract fun transitionToState(stateClass: Class<out State>)

    abstract fun finishProcess()

    fun sendMessage(what: Int, vararg args: Any?) {
        sendMessage(what, pack(args), 0)
    }

    @JvmOverloads
    fun sendMessageDelayed(what: Int, obj: Any? = null, delay: Int = RETRY_DELAY) {
        sendMessage(what, obj, delay)
    }

    fun postEvent(action: Int, vararg args: Any?) {
        onAction(action, *args)
    }

    fun transitionTo(stateClass: Class<out State>) = transitionToState(stateClass)

    fun finish() = finishProcess()

    fun terminate() = finishProcess()

    fun quit() = finishProcess()

    private fun pack(args: Array<out Any?>): Any? = when (args.size) {
        0 -> null
        1 -> args[0]
        else -> arrayOf(*args)
    }

    companion object {
        const val RETRY_DELAY = 1000
    }
}
