package ad

import android.app.Activity
import com.netease.android.cloudgame.api.ad.model.AdsInfo
import com.netease.android.cloudgame.api.ad.model.EmbedAdsInfo
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.ParamCallback

/** The ad information the app server gives per scene, and the dialogs that offer an ad-enabled build. */
interface AdService {
    fun registerEvents()

    fun unregisterEvents()

    fun loadAdsInfo(scene: String, callback: ParamCallback<AdsInfo>?)

    fun refreshAds(scene: String)

    fun requestEmbedAd(scene: String, successCallback: SimpleHttp.ResponseCallback<EmbedAdsInfo>, errorCallback: SimpleHttp.ErrorCallback?)

    fun showChannelDialog(activity: Activity)

    fun showUpgradeDialog(activity: Activity)
}
