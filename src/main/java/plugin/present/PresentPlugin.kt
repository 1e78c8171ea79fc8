/*
 * Plugin that on install creates a PresentService, registers it as the GiftPackApi service and
 * subscribes itself to account callbacks; uninstall unregisters both. The companion keeps the most
 * recently constructed instance and falls back to a plugin lookup. As a page callback, page
 * selection asks the service for the new-user benefit, and hiding the page releases the gift-pack
 * repo and store.
 */
package plugin.present

import com.netease.android.cloudgame.plugin.present.service.PresentService
import app.contract.PageCallback
import app.contract.UserInfoService
import app.res2.PluginBase
import app.res2.ServiceLocator
import app.gift.GiftPackApi

class PresentPlugin : PluginBase(), PageCallback {

    companion object {
        /**
         * Volatile makes the write from init visible to other threads. Each construction
         * overwrites it, so the latest instance wins.
         */
        @Volatile
        private var instance: PresentPlugin? = null

        fun get(): PresentPlugin {
            // The cast throws if the lookup returns something other than a PresentPlugin.
            return instance ?: ServiceLocator.getPlugin("present") as PresentPlugin
        }
    }

    /**
     * Null until install runs, so the page callbacks do nothing before that.
     */
    internal var presentService: PresentService? = null
        private set

    init {
        instance = this
    }

    override fun install() {
        PresentService().also {
            presentService = it
            registerService(GiftPackApi::class.java, it)
        }
        ServiceLocator.getService(UserInfoService::class.java).registerAccountCallback(this, true)
    }

    override fun uninstall() {
        unregisterService(GiftPackApi::class.java)
        ServiceLocator.getService(UserInfoService::class.java).removeLoginListener(this)
    }

    override fun onPageSelected(page: String) {
        presentService?.requestNewUserBenefit()
    }

    override fun onPageShow() {
        super.onPageShow()
    }

    override fun onPageHide() {
        super.onPageHide()
        // This runs on every hide, so the repo and store are released each time the page leaves
        // view.
        presentService?.let {
            it.giftPackRepo.release()
            it.giftPackStore.release()
        }
    }
}
