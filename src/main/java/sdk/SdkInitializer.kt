package sdk

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import logging.Logger

/** The SDKs every process needs before anything runs: the router. */
object SdkInitializer {
    @JvmStatic
    fun init(application: Application) {
        try {
            ARouter.init(application)
        } catch (t: Throwable) {
            Logger.error("SdkInitializer", t)
        }
    }
}
