package reservationapi

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.activity.ActivityInfo
import app.res2.PluginBase
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.activity.view.dialog.ReserveActivityDialog
import logging.Logger

/**
 * The activity the user reserved whose notice banner is due (activityLiveData, null when none),
 * from the app server. Once the banner is closed or entered (markShown) the server no longer
 * offers it; markNoticeShown tells the server that the banner was displayed. openActivity shows an
 * activity's reservation dialog.
 */
class ReservedActivityService : PluginBase.BaseApi {
    private val TAG = "ReservedActivityService"
    private val liveData = MutableLiveData<ActivityInfo?>()

    val activityLiveData: LiveData<ActivityInfo?>
        get() = liveData

    fun refresh() {
        object : SimpleHttp.GetRequest<ActivityInfo>(ApiUrls.buildUrl("/api/v2/reserved_activities/notice")) {}
            .setSuccessCallback { info -> liveData.value = if (info.activityId.isNullOrEmpty()) null else info }
            .setErrorCallback { code, msg -> Logger.w(TAG, "refresh reserved activity failed, $code, $msg") }
            .send()
    }

    fun markShown(activityId: String?) {
        if (liveData.value?.activityId == activityId) {
            liveData.value = null
        }
        post(activityId, "shown")
    }

    fun markNoticeShown(activityId: String?) {
        post(activityId, "notice_shown")
    }

    fun openActivity(activity: Activity, activityId: String) {
        ReserveActivityDialog(activity, activityId, null).show()
    }

    private fun post(activityId: String?, what: String) {
        if (activityId.isNullOrEmpty()) {
            return
        }
        object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/reserved_activities/$activityId/$what")) {}
            .setErrorCallback { code, msg -> Logger.w(TAG, "mark $what $activityId failed, $code, $msg") }
            .send()
    }
}
