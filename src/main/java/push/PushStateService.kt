package push

import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import contract.PushService
import logging.Logger

/**
 * The "push" plugin's device side. Nothing is set up before the user agrees to the privacy terms
 * (initPush); after that a signed-in user's push state (2 once signed in, or when the device's
 * push token changes) is sent to the app server.
 */
class PushStateService : PushService {
    private val tag = "PushStateService"

    @Volatile
    private var initialized = false

    override fun initPush() {
        initialized = true
    }

    override fun updateState(uid: String, state: Int) {
        if (!initialized) {
            Logger.warn(tag, "push not initialized, state $state of $uid dropped")
            return
        }
        object : SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/push/state")) {}
            .putParam("user_id", uid)
            .putParam("state", state)
            .setErrorCallback { code, msg -> Logger.warn(tag, "update push state fail, $code, $msg") }
            .send()
    }
}
