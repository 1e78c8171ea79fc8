package state

import android.os.Message
import fsm.State

/**
 * State of a start-game process. Entering calls onEnter, which registers the state and resumes it;
 * leaving calls onExit, which unregisters it. Each message is handed to handleMessage, and the last
 * one's number stays readable through currentMessageWhat.
 */
open class BaseState(name: String) : State(name) {
    private var currentWhat = 0

    fun currentMessageWhat(): Int = currentWhat

    override fun enter() {
        onEnter()
    }

    override fun exit() {
        onExit()
    }

    open fun onEnter() {
        register()
        onResume()
    }

    open fun onResume() {}

    open fun onExit() {
        unregister()
    }

    open fun register() {}

    open fun unregister() {}

    override fun processMessage(msg: Message): Boolean {
        currentWhat = msg.what
        return handleMessage(msg)
    }

    open fun handleMessage(msg: Message): Boolean = false
}
