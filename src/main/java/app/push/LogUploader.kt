package app.push

import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.StorageUtil
import logging.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Sends the user's log files written between two times (ms) to the app server, when the push
 * channel asks for them (upload_log). Each file goes in its own request, with the push's token.
 */
object LogUploader {
    private const val TAG = "LogUploader"

    fun uploadLog(uid: String, startTimeMillis: Long, endTimeMillis: Long, network: Int, token: String?) {
        Logger.flush()
        // A day's file is written until its last line, so a file counts when it was last
        // modified at or after the start and was created (named) no later than the end's day.
        val endDay = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(endTimeMillis))
        val files = StorageUtil.getUserLogDir(uid, false).listFiles { file: File ->
            file.isFile && file.name.endsWith(".log") && file.lastModified() >= startTimeMillis &&
                file.name.substringAfterLast('_', "").removeSuffix(".log") <= endDay
        } ?: arrayOf()
        Logger.info(TAG, "upload ${files.size} log files of $uid, $startTimeMillis-$endTimeMillis")
        for (file in files) {
            (object : SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/app_log")) {})
                .putParam("user_id", uid)
                .putParam("start_time", startTimeMillis / 1000)
                .putParam("end_time", endTimeMillis / 1000)
                .putParam("network", network)
                .putParam("token", token ?: "")
                .putParam("file_name", file.name)
                .putParam("content", file.readText())
                .setErrorCallback { code, msg -> Logger.warn(TAG, "upload ${file.name} failed, $code, $msg") }
                .send()
        }
    }
}
