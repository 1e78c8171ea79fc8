package sdk

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import logging.Logger

/** The SDKs every process needs before anything runs: the router. */
object SdkInitializer {
    /**
     * The route classes ARouter's annotation processor writes (module "app") and those arouter-api
     * ships. ARouter finds them by scanning the app's dex files, which only a device has; they are
     * handed to it by name, as its auto-register plugin does, before it starts.
     */
    private val ROUTE_CLASSES = listOf("Root\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")

    @JvmStatic
    fun init(application: Application) {
        try {
            val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
            register.isAccessible = true
            ROUTE_CLASSES.forEach { register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$it") }
            ARouter.init(application)
        } catch (t: Throwable) {
            Logger.error("SdkInitializer", t)
        }
    }
}
