package invitehttp

import app.res2.PluginBase
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import invitedata.InviteAward
import logging.Logger
import org.json.JSONObject

/** How many new users the signed-in user has invited, and the awards earned by them. */
class InviteService : PluginBase.BaseApi {
    private val TAG = "InviteService"

    /** The invite count; a failure or an unreadable answer counts as 0. */
    fun getInviteCount(callback: (Int) -> Unit) {
        object : SimpleHttp.GetRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/invite/count")) {}
            .setStringCallback { data ->
                callback(runCatching { JSONObject(data).optInt("count", 0) }.getOrDefault(0))
            }
            .setErrorCallback { code, msg ->
                Logger.w(TAG, "get invite count failed, $code, $msg")
                callback(0)
            }
            .send()
    }

    fun getInviteAwards(callback: (List<InviteAward>) -> Unit) {
        object : SimpleHttp.GetRequest<List<InviteAward>>(ApiUrls.buildUrl("/api/v2/invite/awards")) {}
            .setSuccessCallback { callback(it) }
            .setErrorCallback { code, msg -> Logger.w(TAG, "get invite awards failed, $code, $msg") }
            .send()
    }
}
