/*
 * A flat state machine whose messages run one at a time on the given handler's looper; a private
 * handler's callback passes each message to dispatch. start enters the initial state, and
 * transitionTo exits the current state and enters the next. quitNow drops queued messages and
 * exits the current state. Afterwards new messages and transitions are refused until start runs
 * again.
 */
package fsm

import android.os.Handler
import android.os.Message
import logging.Logger

/**
 * A flat state machine on the looper of the given handler: messages go to the current state, one at a
 * time; those it leaves unhandled go to that state's [State.unhandled].
 */
open class StateMachine(private val name: String, handler: Handler) {
    private val states = LinkedHashSet<IState>()
    private var initialState: IState? = null
    private var currentState: IState? = null
    private var dbg = false
    private var quitting = false
    /**
     * Returning true marks the message as handled, so the handler's own handleMessage is not
     * called.
     */
    private val handler = Handler(handler.looper) { msg ->
        dispatch(msg)
        true
    }

    fun setDbg(dbg: Boolean) {
        this.dbg = dbg
    }

    fun addState(state: IState) {
        states.add(state)
    }

    fun setInitialState(state: IState?) {
        initialState = state
    }

    fun getCurrentState(): IState? = currentState

    open fun start() {
        quitting = false
        currentState = initialState
        currentState?.enter()
    }

    fun sendMessage(what: Int, obj: Any?, delay: Int) {
        if (quitting) return
        handler.sendMessageDelayed(Message.obtain(handler, what, obj), delay.toLong())
    }

    private fun dispatch(msg: Message) {
        // Messages arriving before start or after quitting find no current state and are dropped.
        val state = currentState ?: return
        if (dbg) Logger.log(name, "${state.getName()} processMessage ${msg.what}")
        if (!state.processMessage(msg)) unhandledMessage(msg)
    }

    /**
     * Only states extending State carry an unhandled callback; for other IState implementations an
     * unhandled message is ignored.
     */
    protected open fun unhandledMessage(msg: Message) {
        (currentState as? State)?.unhandled?.invoke(msg)
    }

    fun transitionTo(state: IState?) {
        if (state == null || quitting) return
        if (dbg) Logger.log(name, "transitionTo ${state.getName()}")
        currentState?.exit()
        currentState = state
        state.enter()
    }

    /** Stops after the messages already queued without delay. */
    fun quit() {
        handler.post { quitNow() }
    }

    /**
     * Delayed messages are removed along with posted ones, and the quitting flag makes repeated
     * calls return early.
     */
    fun quitNow() {
        if (quitting) return
        quitting = true
        handler.removeCallbacksAndMessages(null)
        currentState?.exit()
        currentState = null
        onQuitting()
    }

    protected open fun onHalting() {}

    protected open fun onQuitting() {}
}
