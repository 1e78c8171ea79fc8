package signservice

import app.res2.PluginBase
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.sign.model.SignInfoResp
import com.netease.android.cloudgame.plugin.sign.model.SignLiveTask
import com.netease.android.cloudgame.plugin.sign.model.SignPcGameFreeResp
import logging.Logger
import signmodel.SignRecord

/**
 * The daily sign-in and the live-room sign tasks, through the app server: the calendar (sign
 * info), the user's records, signing today, the free PC game a sign award lets the user pick, and
 * the live tasks with their rewards. Answers come on the main thread (SimpleHttp's callbacks).
 */
class SignService : PluginBase.BaseApi {
    private val TAG = "SignService"

    fun getSignInfo(success: (SignInfoResp) -> Unit, fail: (Int, String) -> Unit) {
        object : SimpleHttp.GetRequest<SignInfoResp>(ApiUrls.buildUrl("/api/v2/sign_info")) {}
            .setSuccessCallback { success(it) }
            .setErrorCallback { code, msg -> fail(code, msg ?: "") }
            .send()
    }

    fun getSignRecords(success: (List<SignRecord>) -> Unit, fail: (Int, String) -> Unit) {
        object : SimpleHttp.GetRequest<List<SignRecord>>(ApiUrls.buildUrl("/api/v2/sign_records")) {}
            .setSuccessCallback { success(it) }
            .setErrorCallback { code, msg -> fail(code, msg ?: "") }
            .send()
    }

    /** The records again after a sign; a failure only logs. */
    fun refreshSignRecords(callback: SimpleHttp.ResponseCallback<List<SignRecord>>) {
        getSignRecords({ callback.onSuccess(it) }, { code, msg -> Logger.w(TAG, "refresh sign records failed, $code, $msg") })
    }

    /** Signs today; the answer is today's new record(s). A refusal is shown by SimpleHttp's toast. */
    fun doSign(success: (List<SignRecord>) -> Unit) {
        object : SimpleHttp.Request<List<SignRecord>>(ApiUrls.buildUrl("/api/v2/sign")) {}
            .setSuccessCallback { success(it) }
            .send()
    }

    fun selectPcFreeGame(isHigh: Boolean, gameCode: String, success: (SignPcGameFreeResp) -> Unit) {
        object : SimpleHttp.Request<SignPcGameFreeResp>(ApiUrls.buildUrl("/api/v2/sign_pc_game_free")) {}
            .putParam("is_high", isHigh)
            .putParam("game_code", gameCode)
            .setSuccessCallback { success(it) }
            .send()
    }

    fun getSignLiveTasks(success: (List<SignLiveTask>) -> Unit) {
        object : SimpleHttp.GetRequest<List<SignLiveTask>>(ApiUrls.buildUrl("/api/v2/sign_live_tasks")) {}
            .setSuccessCallback { success(it) }
            .setErrorCallback { code, msg -> Logger.w(TAG, "get sign live tasks failed, $code, $msg") }
            .send()
    }

    fun acquirePresent(taskName: String?, success: () -> Unit) {
        object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/sign_live_tasks/award")) {}
            .putParam("task_name", taskName)
            .setSuccessCallback { success() }
            .send()
    }
}
