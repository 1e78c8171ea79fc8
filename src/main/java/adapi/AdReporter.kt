package adapi

import android.app.Activity

/** The ad service ("ad"): shows the rewarded ad of a scene. Only the member its callers reach so far. */
interface AdReporter {
    fun checkAndShowRewardVideoAd(activity: Activity, scene: String, callback: AdEventCallback?)
}
