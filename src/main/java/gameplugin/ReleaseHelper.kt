package gameplugin

import com.netease.android.cloudgame.utils.HashUtils
import com.netease.android.cloudgame.utils.StorageUtil

/** Where the game plugin's players keep their caches: one folder per video url under the app's cache dir. */
class ReleaseHelper private constructor() {

    fun getCacheKey(url: String): String = StorageUtil.getCacheDir().absolutePath + "/video/" + HashUtils.hash(url)

    companion object {
        @JvmStatic
        val instance = ReleaseHelper()
    }
}
