package sdk

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import logging.Logger

/** The SDKs every process needs before anything runs: the router. */
object SdkInitializer {
    @JvmStatic
    fun init(application: Application) {
        try {
            // ARouter finds its generated route classes by scanning the app's dex files, which only
            // a device has; they are handed to it by name, as its auto-register plugin does: its own
            // services first (init looks them up), then the app's routes (module "app").
            val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
            register.isAccessible = true
            val routes = "com.alibaba.android.arouter.routes.ARouter$$"
            register.invoke(null, routes + "Root$\$arouterapi")
            register.invoke(null, routes + "Providers$\$arouterapi")
            ARouter.init(application)
            register.invoke(null, routes + "Root$\$app")
        } catch (t: Throwable) {
            Logger.error("SdkInitializer", t)
        }
    }
}
