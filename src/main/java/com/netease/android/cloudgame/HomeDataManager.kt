/*
 * Holds home-page data in memory: tabs, game notices, text resources, banners and a flag for
 * showing the cloud device tab. Each load method starts a request, and its success callback stores
 * the result in the matching field. Getters return the latest stored value, which is null until
 * the first success, and setters let other code overwrite it. The notice, text-resource and banner
 * requests pass no error callback, so a failed load leaves the previous value in place.
 */
package com.netease.android.cloudgame

import com.netease.android.cloudgame.api.game.model.GameNoticeList
import com.netease.android.cloudgame.model.GameTabList
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.plugin.export.data.TxtResourceList
import com.netease.android.cloudgame.utils.ParamCallback
import app.contract.PendantApi
import gameapi.GameModuleApi
import app.login.LoginStore
import app.res2.ServiceLocator
import app.device.CustomizeSettings

public object HomeDataManager {
    
    /**
     * Becomes true after a successful settings fetch and false after an error, so callers can tell
     * a fetched answer from the default.
     */
    private var cloudDeviceTabLoaded = false
    private var tabList: GameTabList? = null
    private var noticeList: GameNoticeList? = null
    private var txtResourceList: TxtResourceList? = null
    private var bannerList: List<BannerInfo>? = null
    
    // To show cloud device tab value
    private var toShowCloudDevice = true
    
    public fun loadCloudDeviceTab(
        callback: SimpleHttp.ResponseCallback<Boolean>? = null,
        errorCallback: SimpleHttp.ErrorCallback? = null
    ) {
        // Both callbacks are optional; with the defaults the result only updates the stored flag.
        CustomizeSettings.fetchValue(
            "native_ui",
            "to_show_cloud_device_tab",
            SimpleHttp.ResponseCallback<String> { parseCloudDeviceTabResult(callback, it) },
            SimpleHttp.ErrorCallback { code, message -> onCloudDeviceTabError(errorCallback, code, message) }
        )
    }
    
    private fun parseCloudDeviceTabResult(
        callback: SimpleHttp.ResponseCallback<Boolean>?, result: String?
    ) {
        // Only the exact string "0" hides the tab; "1", any other text or null all give true.
        val toShow = result != "0"
        toShowCloudDevice = toShow
        cloudDeviceTabLoaded = true
        callback?.onSuccess(toShow)
    }
    
    private fun onCloudDeviceTabError(errorCallback: SimpleHttp.ErrorCallback?, code: Int, message: String?) {
        // The show flag keeps its previous value on error, which starts as true, so an error
        // before any success still reports the tab as shown.
        cloudDeviceTabLoaded = false
        errorCallback?.onError(code, message)
    }
    
    public fun loadHomePageTabs() {
        val url = ApiUrls.buildUrl(LoginStore.getApiPrefix() + "home_page_tabs")
        object : SimpleHttp.GetRequest<GameTabList>(url) {}
            .setSuccessCallback { applyTabList(it) }
            .send()
    }
    
    private fun applyTabList(gameTabList: GameTabList?) {
        tabList = gameTabList
    }
    
    public fun loadHomeNoticesAndBanners() {
        // The three requests are sent independently, and each stores its own result whenever it
        // arrives, in any order.
        ServiceLocator.getService("game", GameModuleApi::class.java).requestGameNotice(
            SimpleHttp.ResponseCallback<GameNoticeList> { applyNoticeList(it) }, null
        )
        
        ServiceLocator.getService("banner", PendantApi::class.java).getTxtResourceList(
            ParamCallback<TxtResourceList> { applyTxtResourceList(it) }, null
        )
        
        ServiceLocator.getService("banner", PendantApi::class.java).getBannerList(
            "mobile_home", emptyMap(),
            SimpleHttp.ResponseCallback<List<BannerInfo>> { applyBannerList(it) }, null
        )
    }
    
    private fun applyNoticeList(notices: GameNoticeList?) {
        noticeList = notices
    }
    
    private fun applyTxtResourceList(resources: TxtResourceList?) {
        txtResourceList = resources
    }
    
    private fun applyBannerList(banners: List<BannerInfo>?) {
        bannerList = banners
    }
    
    // Getters and Setters
    public fun isToShowCloudDevice(): Boolean {
        // Returns true until a fetch answers "0", and is not reset by fetch errors.
        return toShowCloudDevice
    }

    public fun isCloudDeviceTabLoaded(): Boolean {
        return cloudDeviceTabLoaded
    }
    
    public fun getTabList(): GameTabList? {
        return tabList
    }
    
    /**
     * Overwrites whatever the last loadHomePageTabs success stored, and a later success overwrites
     * this value in turn.
     */
    public fun setTabList(list: GameTabList?) {
        tabList = list
    }
    
    public fun getNoticeList(): GameNoticeList? {
        return noticeList
    }
    
    public fun setNoticeList(list: GameNoticeList?) {
        noticeList = list
    }
    
    public fun getTxtResourceList(): TxtResourceList? {
        return txtResourceList
    }
    
    public fun setTxtResourceList(list: TxtResourceList?) {
        txtResourceList = list
    }
    
    public fun getBannerList(): List<BannerInfo>? {
        return bannerList
    }
    
    public fun setBannerList(list: List<BannerInfo>?) {
        bannerList = list
    }
}
