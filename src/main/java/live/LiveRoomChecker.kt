package live

import android.app.Activity
import app.contract.PresenterProvider
import app.res2.ServiceLocator

/** Tells whether the user is in a live room, where the start flow shows no ads. */
object LiveRoomChecker {
    /** True while the live plug-in's room has the user in it; a null activity is never in one. */
    @JvmStatic
    fun isInLiveRoom(activity: Activity?): Boolean {
        if (activity == null) return false
        return ServiceLocator.getService(PresenterProvider::class.java)?.getPresenterConfig()?.isInRoom() == true
    }
}
