/*
 * Loads the tips for a content id on a background dispatcher and keeps them in an in-memory map
 * for the life of the ViewModel. getTips returns the cached value unless forceUpdate is set.
 * Otherwise it waits on requestTipsFromServer, which turns the callback-based HTTP request into a
 * suspending call, and then stores the result. Network and parse failures reach the caller as
 * exceptions and are never cached.
 */
package com.netease.android.cloudgame.gaming.viewmodel

import androidx.lifecycle.ViewModel
import app.device.FrameTipsRequest
import logging.Logger
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.TipsData
import com.netease.android.cloudgame.utils.JsonUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resumeWithException

class FrameTipsViewModel : ViewModel() {
    /**
     * Keyed by the composite "<id>_opengame" string. ConcurrentHashMap is used because getTips
     * runs on Default dispatcher threads.
     */
    private val tipsCache = ConcurrentHashMap<String, TipsData>()

    suspend fun getTips(
        contentUuid: String?,
        forceUpdate: Boolean = false
    ): TipsData = withContext(Dispatchers.Default) {
        // For example, "abc" gives "abc_opengame", and a null id gives "null_opengame".
        val key = "${contentUuid}_opengame"

        if (!forceUpdate) {
            // 先读取缓存
            tipsCache[key]?.let { return@withContext it }
        }

        // Two concurrent calls with the same key can both miss the cache and both request, and the
        // later one overwrites the entry.
        requestTipsFromServer(key).also { resp ->
            tipsCache[key] = resp
        }
    }

    /**
     * The argument is the composite key, used both as the URL path segment and as the field name
     * read from the response JSON.
     */
    private suspend fun requestTipsFromServer(contentUuid: String): TipsData =
        suspendCancellableCoroutine { cont ->
            val url = ApiUrls.buildUrl("/api/v2/frame_tips/%s", contentUuid)
            val req = FrameTipsRequest(url)
            req.setStringCallback(object : SimpleHttp.StringCallback {
                override fun onSuccess(string: String) {
                    val tips = JSONObject(string)
                        .optJSONObject(contentUuid)
                        ?.let { JsonUtil.fromJsonSafe(it.toString(), TipsData::class.java) }
                    // Null when the field is absent or cannot be mapped to TipsData.
                    if (tips == null) {
                        cont.resumeWithException(RuntimeException("parse error"))
                    } else {
                        cont.resume(tips) {}
                    }
                }
            })
            req.setErrorCallback(object : SimpleHttp.ErrorCallback {
                override fun onError(errorCode: Int, msg: String?) {
                    val errMsg = "request on fail! code:$errorCode , msg:$msg"
                    Logger.w("FrameTipsViewModel", errMsg)
                    cont.resumeWithException(RuntimeException(errMsg))
                }
            })
            req.send()
        }
}
