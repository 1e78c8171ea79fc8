package app.ad

import ad.AdReporter
import ad.AdService as AdInfoService
import ads.EventSubscribe
import android.content.Context
import com.netease.android.cloudgame.api.ad.AbstractPluginAd
import com.netease.android.cloudgame.api.ad.AdvertisementHttpService
import logging.Logger

class NoAdPlugin : AbstractPluginAd() {

    companion object {
        private const val TAG = "PluginNoAd"
    }

    override fun install() {
        super.install()
        Logger.log(TAG, "install plugin-noad")
        registerService(AdReporter::class.java, AdServiceImpl())
        registerService(EventSubscribe::class.java, AdService())
        registerService(AdInfoService::class.java, AdvertisementHttpService())
        // No account here has the (paid) ad-free privilege, so the start fetches its opening content; this
        // build still shows no ad (isStopped() is false) and starts no ad SDK.
        registerService(contract.AdService::class.java, object : contract.AdService {
            override fun isAdFree() = false

            override fun init(context: Context) {}
        })
    }

    /**
     * Sessions are no-ops: this plugin never reports itself stopped and always returns false for
     * the session flag.
     */
    override fun startSession(context: Context) {
        // Do nothing
    }

    override fun addSessionCallback(callback: (() -> Unit)) {
        // Do nothing
    }

    override fun isStopped()= false

    override fun getSessionFlag(): Boolean? = false
}
