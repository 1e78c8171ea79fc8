package growth

import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.growth.model.UserLevelInfo
import logging.Logger

/** The growth part's server calls: Api.get().userApi() asks for the growth levels and their rewards. */
class Api private constructor() {
    private val userApi = UserApi()

    fun userApi(): UserApi = userApi

    class UserApi {
        /** The levels with the growth value each starts at; a failure only logs, and the callback is not called. */
        fun fetchUserLevelInfo(callback: (UserLevelInfo) -> Unit) {
            object : SimpleHttp.GetRequest<UserLevelInfo>(ApiUrls.buildUrl("/api/v2/growth/levels")) {}
                .setSuccessCallback { callback(it) }
                .setErrorCallback { code, msg -> Logger.w(TAG, "fetch user level info failed, $code, $msg") }
                .send()
        }
    }

    companion object {
        private const val TAG = "GrowthApi"
        private val instance = Api()

        @JvmStatic
        fun get(): Api = instance
    }
}
