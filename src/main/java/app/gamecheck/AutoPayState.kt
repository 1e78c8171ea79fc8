/*
 * Forwards the auto-pay step to the owning process and resumes the start flow afterwards. Message
 * 21 passes its pay source string on as message 43, and an AutoPayQuitEvent from the global bus
 * sends message 44. The state joins the global bus in register and leaves it in unregister.
 */
package app.gamecheck

import android.os.Message
import app.gameevent.AutoPayQuitEvent
import logging.Logger
import state.BaseState
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.statemachine.AbstractProcess

class AutoPayState(private val process: AbstractProcess) : BaseState(process.javaClass.simpleName + "_AutoPay") {

    private val tag = "AutoPayState"

    override fun register() {
        super.register()
        EventBuses.globalBus.register(this)
    }

    override fun unregister() {
        super.unregister()
        EventBuses.globalBus.unregister(this)
    }

    override fun handleMessage(msg: Message): Boolean {
        super.handleMessage(msg)
        when (msg.what) {
            21 -> {
                // An obj that is not a String becomes null and is forwarded as null.
                val payFrom = msg.obj as? String
                Logger.info(tag, "show auto pay page, gameType: $payFrom")
                process.sendMessage(43, payFrom)
                return true
            }
        }
        return false
    }

    @Subscribe("AutoPayQuitEvent")
    fun on(event: AutoPayQuitEvent) {
        Logger.info(tag, "auto pay page quit, continue start game")
        process.sendMessage(44)
    }
}
