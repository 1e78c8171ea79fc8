package ad

import adapi.AdEventCallback
import adview.AdRenderer
import adview.AdView
import adview.AdapterObserver
import android.app.Activity
import com.netease.android.cloudgame.api.ad.model.AdsInfo
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.ParamCallback

/**
 * The "ad" plugin's ad service: which ads a game or scene shows, the user's reward-ad times, and
 * showing reward, interstitial, banner, feed and splash ads through the ad platforms.
 */
interface AdReporter {
    fun attachActivity(activity: Activity)

    fun detachActivity(activity: Activity)

    fun loadBannerAdView(activity: Activity, adsId: String, width: Int, height: Int, loadImageViewType: Int): AdapterObserver?

    fun checkOpenGameAdsDisplay(code: String?, callback: ParamCallback<Boolean>?)

    fun getAdsRewardTimes(scene: String, callback: SimpleHttp.ResponseCallback<AdsInfo>, errorCallback: SimpleHttp.ErrorCallback?)

    fun checkAndShowRewardVideoAd(activity: Activity, scene: String, callback: AdEventCallback?)

    fun showRewardVideoAd(activity: Activity, adsId: String?, placementId: String?, adEventCallback: AdEventCallback?)

    fun showAdById(activity: Activity, adsId: String?, placementId: String?, adEventCallback: AdEventCallback?)

    /** A self-built reward ad; without a platform that serves it, the ad fails at once. */
    fun showSelfBuiltRewardAd(activity: Activity, scene: String, adsId: String, callback: AdEventCallback?) {
        callback?.onError()
    }

    fun showInterstitialAd(activity: Activity, adsId: String, uid: String)

    fun showFullScreenVideoAd(activity: Activity, adsId: String, uid: String)

    fun createBannerAd(activity: Activity, lineId: String?): AdRenderer?

    fun createInterstitialAd(activity: Activity, lineId: String?): AdRenderer?

    fun createSplashAd(activity: Activity, slotId: String?): AdRenderer?

    fun createToponSplashAd(activity: Activity, adsId: String, width: Int, height: Int, timeout: Int): AdView?

    fun createGroMoreSplashAd(activity: Activity, adsId: String, width: Int, height: Int, timeout: Int): AdView?

    fun createUbixSplashAd(activity: Activity, adsId: String, width: Int, height: Int, timeout: Int): AdView?

    /** A feed ad of the Topon, GroMore or Ubix platform for the ad id, to render in a list or a page. */
    fun createToponFeedAd(activity: Activity, adsId: String): AdView?

    fun createGroMoreFeedAd(activity: Activity, adsId: String): AdView?

    fun createUbixFeedAd(activity: Activity, adsId: String): AdView?

    fun loadFeedAdView(activity: Activity, adsId: String, width: Int, height: Int, loadImageViewType: Int): AdapterObserver?

    fun loadNativeAdView(activity: Activity, adsId: String, width: Int, height: Int, loadImageViewType: Int): AdapterObserver?

    fun preloadAds(activity: Activity, conSlotId: Array<String>, width: Int, height: Int)

    fun preloadAd(activity: Activity, conSlotId: String)
}
