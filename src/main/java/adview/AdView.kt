package adview

import ad.SplashAdListener
import android.app.Activity
import android.view.ViewGroup

/** A splash ad from one ad platform: loaded for a screen, then shown in its container. */
interface AdView {
    fun load(activity: Activity, listener: SplashAdListener)

    fun show(activity: Activity, container: ViewGroup)

    fun destroy()
}
