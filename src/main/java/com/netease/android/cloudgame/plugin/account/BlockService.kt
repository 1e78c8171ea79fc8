/*
 * Implements RequestApi's block calls as SimpleHttp requests on the signed-in user's block list.
 * Blocking is a POST to /blocks carrying block_user_id, and unblocking a DELETE on
 * /blocks/<userId>. Querying is a GET on the same path. Each private request class only fixes the
 * HTTP method and response type.
 */
package com.netease.android.cloudgame.plugin.account

import app.contract.RequestApi
import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import logging.Logger

/**
 * Blocking users from the profile card and chat: postRequest blocks the user, submitForm unblocks
 * them, queryFlag answers whether they are blocked (false when the answer fails).
 */
class BlockService : RequestApi {
    private val logTag = "BlockService"

    class BlockStatus : SimpleHttp.Response() {
        /**
         * Reads the is_blocked field of the answer; the property starts as false.
         */
        @SerializedName("is_blocked")
        var isBlocked: Boolean = false
    }

    private class BlockRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)
    private class UnblockRequest(url: String) : SimpleHttp.DeleteRequest<SimpleHttp.Response>(url)
    private class BlockStatusRequest(url: String) : SimpleHttp.GetRequest<BlockStatus>(url)

    override fun postRequest(
        userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>, errorCallback: SimpleHttp.ErrorCallback?
    ) {
        BlockRequest(ApiUrls.buildUrl("/api/v2/users/@me/blocks"))
            .putParam("block_user_id", userId)
            .setSuccessCallback(callback)
            .setErrorCallback(errorCallback)
            .send()
    }

    override fun submitForm(
        userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, errorCallback: SimpleHttp.ErrorCallback?
    ) {
        // The user id fills the %s of the path. With a null callback, success is silently dropped.
        UnblockRequest(ApiUrls.buildUrl("/api/v2/users/@me/blocks/%s", userId))
            .setSuccessCallback { callback?.onSuccess(it) }
            .setErrorCallback(errorCallback)
            .send()
    }

    override fun queryFlag(userId: String, callback: SimpleHttp.ResponseCallback<Boolean>) {
        BlockStatusRequest(ApiUrls.buildUrl("/api/v2/users/@me/blocks/%s", userId))
            .setSuccessCallback { callback.onSuccess(it.isBlocked) }
            .setErrorCallback { code, msg ->
                Logger.warn(logTag, "query block status fail, $code, $msg")
                // A failed query is reported as not blocked, so callers cannot tell a failure from
                // a real false.
                callback.onSuccess(false)
            }
            .send()
    }
}
