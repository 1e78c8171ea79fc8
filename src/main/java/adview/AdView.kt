package adview

import ad.AdapterObserver
import ad.SplashAdListener
import android.app.Activity
import android.view.ViewGroup

/**
 * An ad from one ad platform. A splash ad is loaded for a screen, then shown in its container; a
 * feed ad is rendered into a container at a width and height, and follows its page's pause and
 * resume.
 */
interface AdView {
    fun load(activity: Activity, listener: SplashAdListener)

    fun show(activity: Activity, container: ViewGroup)

    fun destroy()

    /** The position (scene) the feed ad is shown at, for its reports. */
    fun setAdPosition(position: String)

    fun render(container: ViewGroup, width: Int, height: Int, listener: AdapterObserver)

    fun onPause()

    fun onResume()
}
