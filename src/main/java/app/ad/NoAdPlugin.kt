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
        // This build shows no ads: the user counts as ad-free and no ad SDK is started.
        registerService(contract.AdService::class.java, object : contract.AdService {
            override fun isAdFree() = true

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
