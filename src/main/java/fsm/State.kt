package fsm

import android.os.Message

/**
 * Base state. [unhandled] receives the messages that [processMessage] leaves unhandled.
 */
abstract class State(private val name: String) : IState {
    var unhandled: ((Message) -> Unit)? = null

    override fun getName(): String = name
    override fun enter() {}
    override fun exit() {}
    override fun processMessage(msg: Message): Boolean = false
    override fun toString(): String = name
}
