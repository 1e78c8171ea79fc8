package growthservice

import app.res2.PluginBase
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import logging.Logger
import task.model.TaskInfo

/** The growth tasks of the welfare tab, from the app server. */
class GrowthTaskService : PluginBase.BaseApi {
    private val TAG = "GrowthTaskService"

    /** The task list; a failure only logs, and the callback is not called. */
    fun loadTaskList(callback: (List<TaskInfo>) -> Unit) {
        object : SimpleHttp.GetRequest<List<TaskInfo>>(ApiUrls.buildUrl("/api/v2/growth/tasks")) {}
            .setSuccessCallback { callback(it) }
            .setErrorCallback { code, msg -> Logger.w(TAG, "load growth tasks failed, $code, $msg") }
            .send()
    }
}
