package ads

import adapi.AdEventCallback
import android.app.Activity

/** Ad platform events for a screen: its lifecycle, ad events of a scene, and reward ads loaded and shown at once. */
interface EventSubscribe {
    fun onResume() {}

    fun onPause() {}

    fun onAdEvent(activity: Activity, scene: String, event: String, callback: AdCallback)

    /** Without a platform that serves the ad, it fails at once. */
    fun loadAndShowRewardAd(activity: Activity, scene: String, adsId: String, callback: AdEventCallback?) {
        callback?.onError()
    }
}
