package fsm

import android.os.Message

/**
 * A state of a [StateMachine]: entered, left, and asked to handle each message while it is current.
 */
interface IState {
    fun getName(): String
    fun enter()
    fun exit()
    fun processMessage(msg: Message): Boolean
}
