package contract

import app.res2.PluginBase

/** The "push" plugin's start-up side: set up push once consent is given, and record a user's push state. */
interface PushService : PluginBase.BaseApi {
    fun initPush()

    fun updateState(uid: String, state: Int)
}
