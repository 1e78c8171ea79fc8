/*
 * Shows each HTTP error message as a plain toast and skips null or empty messages; one shared
 * instance is exposed through getInstance, while the class stays open for subclassing.
 */
package app.network.log

import android.text.TextUtils
import app.toast.ToastUtils
import com.netease.android.cloudgame.network.SimpleHttp

open class SimpleHttpLogger : SimpleHttp.ErrorCallback {

    companion object factory {
        private val shared = SimpleHttpLogger()

        @JvmStatic
        fun getInstance(): SimpleHttpLogger {
            return shared
        }
    }

    override fun onError(code: Int, msg: String?) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showPlainToast(msg ?: "")
        }
    }
}
