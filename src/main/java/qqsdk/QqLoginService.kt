package qqsdk

import app.activity2.RoomActivityListener
import app.contract.ResultListener
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import logging.Logger

/**
 * QQ sign-in through the QQ Connect SDK: QQ's answer (a JSON object with openid and access_token)
 * goes to the listener as 0 with the answer text, -2 when the user cancels, -1 on an error.
 */
class QqLoginService : RoomActivityListener {
    private val tag = "QqLoginService"

    override fun onEnterRoom(activity: BaseActivity, listener: ResultListener, flag: Boolean) {
        val tencent = Tencent.createInstance(APP_ID, activity.applicationContext, activity.packageName + ".enhance.fileprovider")
        tencent.login(activity, "all", object : IUiListener {
            override fun onComplete(response: Any?) {
                listener.onResult(0, null, response?.toString())
            }

            override fun onError(error: UiError?) {
                Logger.warn(tag, "qq login error ${error?.errorMessage}")
                listener.onResult(-1, null, error?.errorMessage)
            }

            override fun onCancel() {
                listener.onResult(-2, null, null)
            }

            override fun onWarning(code: Int) {
                Logger.warn(tag, "qq login warning $code")
            }
        })
    }

    companion object {
        /** The app's id at QQ Connect. */
        const val APP_ID = "YOUR_QQ_APP_ID"
    }
}
