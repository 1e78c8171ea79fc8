/*
 * A singleton that wraps the cloud PC endpoints for saved PCs, multi-instances, their tickets and
 * queues, and devices as callback-based calls. Each public method builds a URL with
 * ApiPath.buildUrl, sometimes with an id placed into the path or extra params added, then starts
 * one request and routes its outcome to a private success or failure handler. Failure handlers log
 * a warning with the call name and any id, then pass code and message through unchanged. Most
 * success handlers ignore the response and just call onSuccess. The single-instance and list
 * fetches instead parse the raw body themselves and run fillInstanceInfo on each ProxyInstanceInfo
 * before reporting. No state is kept between calls apart from the log tag.
 */
package com.netease.android.cloudgame.plugin.game.service

import com.netease.android.cloudgame.api.push.data.PushInstanceData
import com.netease.android.cloudgame.api.push.data.PushTicketData
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.ApiPath
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.game.model.AddInstanceResp
import com.netease.android.cloudgame.plugin.game.model.CloudPcGameCodesResp
import com.netease.android.cloudgame.plugin.game.model.MultiInstanceListResp
import com.netease.android.cloudgame.plugin.game.model.MyPcListResp
import com.netease.android.cloudgame.utils.JsonUtil

import logging.Logger

import l8.MultiApiModule

import n9.ProxyInstanceInfo

import org.json.JSONException
import org.json.JSONObject

/**
 * 云电脑多开相关 API 服务，提供：
 * - 我的电脑管理（addMyPc / deleteMyPc）
 * - 实例管理（addInstance / destroyInstance）
 * - 实例信息（fetchInstance / updateNickname）
 * - 工单与排队（destroyTicket / cancelQueue / clearTicketTips）
 * - 设备（deleteDevice）
 */
object CloudPcMultiApiService : MultiApiModule.Lifecycle {

    /**
     * Shared log tag for every warning and parse error written by the handlers below, so all
     * failures from this service can be filtered together.
     */
    private const val TAG = "CloudPcMultiApiService"

    // ==================== 我的电脑管理 ====================

    fun fetchMyPcList(
        onSuccess: (MyPcListResp) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val url = ApiPath.buildUrl("/api/v2/cloud-pc/my-pcs")
        // The typed response is handed straight to the caller through onFetchMyPcListSuccess, with
        // no extra parsing, unlike fetchInstance and fetchInstanceList.
        FetchMyPcListRequest(url)
            .setSuccessCallback { resp -> onFetchMyPcListSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onFetchMyPcListFailure(onFail, code, msg) }
            .request()
    }

    fun fetchMyPcGameCodes(
        onSuccess: (CloudPcGameCodesResp) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val url = ApiPath.buildUrl("/api/v2/cloud-pc/my-pc-game-codes")
        // The response type is the same CloudPcGameCodesResp that fetchMultiGameCodes returns. The
        // two calls differ only in the endpoint they hit.
        FetchMyPcGameCodesRequest(url)
            .setSuccessCallback { resp -> onFetchMyPcGameCodesSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onFetchMyPcGameCodesFailure(onFail, code, msg) }
            .request()
    }

    fun addMyPc(
        gameCode: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val url = ApiPath.buildUrl("/api/v2/cloud-pc/my-pcs")
        // gameCode is sent as a request param here, while deleteMyPc and updateMyPcRemark put it
        // into the URL path instead. It is also passed to the failure handler so the warning log
        // shows which PC failed.
        AddMyPcRequest(url)
            .addParam("game_code", gameCode)
            .setSuccessCallback { resp -> onAddMyPcSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onAddMyPcFailure(gameCode, onFail, code, msg) }
            .request()
    }

    fun deleteMyPc(
        gameCode: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        // The code is inserted into the path as given, so gameCode "g1" yields
        // "/api/v2/cloud-pc/my-pcs/g1".
        val path = "/api/v2/cloud-pc/my-pcs/%s".format(gameCode)
        val url = ApiPath.buildUrl(path)
        DeleteMyPcRequest(url)
            .setSuccessCallback { resp -> onDeleteMyPcSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onDeleteMyPcFailure(gameCode, onFail, code, msg) }
            .request()
    }

    fun updateMyPcRemark(
        gameCode: String,
        remark: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val path = "/api/v2/cloud-pc/my-pcs/%s".format(gameCode)
        val url = ApiPath.buildUrl(path)
        // The same per-PC path as deleteMyPc is used, and the new remark travels only as the
        // "remark" param. The success handler ignores the response body.
        UpdateMyPcRemarkRequest(url)
            .addParam("remark", remark)
            .setSuccessCallback { resp -> onUpdateMyPcRemarkSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onUpdateMyPcRemarkFailure(gameCode, onFail, code, msg) }
            .request()
    }

    fun fetchMultiGameCodes(
        onSuccess: (CloudPcGameCodesResp) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val url = ApiPath.buildUrl("/api/v2/cloud-pc/multi-game-codes")
        FetchMultiGameCodesRequest(url)
            .setSuccessCallback { resp -> onFetchMultiGameCodesSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onFetchMultiGameCodesFailure(onFail, code, msg) }
            .request()
    }

    fun fetchInstanceList(
        page: Int,
        pageSize: Int?,
        onSuccess: (MultiInstanceListResp) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val url = ApiPath.buildUrl("/api/v2/cloud-pc/multi-instances")
        // The page param is always sent. page_size is added only when the caller supplies one, so
        // fetchInstanceList(2, null, …) sends just page=2.
        val request = FetchInstanceListRequest(url).addParam("page", page)
        if (pageSize != null) {
            request.addParam("page_size", pageSize)
        }
        // A raw-response callback is used here instead of a typed success callback.
        // onFetchInstanceListResponse then parses the body itself and enriches every instance
        // before the caller sees it.
        request.setRawResponseCallback { body -> onFetchInstanceListResponse(onSuccess, onFail, body) }
            .setFailCallback { code, msg -> onFetchInstanceListFailure(onFail, code, msg) }
            .request()
    }

    // ==================== 代理实例管理 ====================

    fun addInstance(
        gameCode: String,
        onSuccess: (String) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val url = ApiPath.buildUrl("/api/v2/cloud-pc/multi-instances")
        // The success path passes only the new instance's proxyUserId to the caller, not the whole
        // AddInstanceResp. gameCode is kept for the failure log.
        AddInstanceRequest(url)
            .addParam("game_code", gameCode)
            .setSuccessCallback { resp -> onAddInstanceSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onAddInstanceFailure(gameCode, onFail, code, msg) }
            .request()
    }

    fun destroyInstance(
        proxyUserId: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        // proxyUserId becomes the last path segment, for example "abc" gives
        // "/api/v2/cloud-pc/multi-instances/abc". fetchInstance and updateNickname build this same
        // path.
        val path = "/api/v2/cloud-pc/multi-instances/%s".format(proxyUserId)
        val url = ApiPath.buildUrl(path)
        DestroyInstanceRequest(url)
            .setSuccessCallback { resp -> onDestroyInstanceSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onDestroyInstanceFailure(proxyUserId, onFail, code, msg) }
            .request()
    }

    fun fetchInstance(
        proxyUserId: String,
        onSuccess: (ProxyInstanceInfo) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val path = "/api/v2/cloud-pc/multi-instances/%s".format(proxyUserId)
        val url = ApiPath.buildUrl(path)
        // Like fetchInstanceList, this call uses the raw body so that fillInstanceInfo can run on
        // the parsed ProxyInstanceInfo. Transport failures still arrive through the fail callback.
        FetchInstanceRequest(url)
            .setRawResponseCallback { body -> onFetchInstanceResponse(onSuccess, onFail, body) }
            .setFailCallback { code, msg -> onFetchInstanceFailure(proxyUserId, onFail, code, msg) }
            .request()
    }

    fun updateNickname(
        proxyUserId: String,
        nickname: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val path = "/api/v2/cloud-pc/multi-instances/%s".format(proxyUserId)
        val url = ApiPath.buildUrl(path)
        // The nickname is sent as a param on the per-instance path. Only proxyUserId, not the
        // nickname, appears in the failure log.
        UpdateNicknameRequest(url)
            .addParam("nickname", nickname)
            .setSuccessCallback { resp -> onUpdateNicknameSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onUpdateNicknameFailure(proxyUserId, onFail, code, msg) }
            .request()
    }

    // ==================== 工单处理 ====================

    fun destroyTicket(
        proxyUserId: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        // Ticket, queue, tips and device calls all add a fixed suffix after the per-instance path,
        // for example "abc" gives "/api/v2/cloud-pc/multi-instances/abc/destroy-ticket".
        val path = "/api/v2/cloud-pc/multi-instances/%s/destroy-ticket".format(proxyUserId)
        val url = ApiPath.buildUrl(path)
        DestroyTicketRequest(url)
            .setSuccessCallback { resp -> onDestroyTicketSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onDestroyTicketFailure(proxyUserId, onFail, code, msg) }
            .request()
    }

    fun cancelQueue(
        proxyUserId: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val path = "/api/v2/cloud-pc/multi-instances/%s/cancel-queue".format(proxyUserId)
        val url = ApiPath.buildUrl(path)
        CancelQueueRequest(url)
            .setSuccessCallback { resp -> onCancelQueueSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onCancelQueueFailure(proxyUserId, onFail, code, msg) }
            .request()
    }

    fun clearTicketTips(
        proxyUserId: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val path = "/api/v2/cloud-pc/multi-instances/%s/ticket-tips".format(proxyUserId)
        val url = ApiPath.buildUrl(path)
        ClearTicketTipsRequest(url)
            .setSuccessCallback { resp -> onClearTicketTipsSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onClearTicketTipsFailure(proxyUserId, onFail, code, msg) }
            .request()
    }

    // ==================== 设备 ====================

    fun deleteDevice(
        proxyUserId: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val path = "/api/v2/cloud-pc/multi-instances/%s/device".format(proxyUserId)
        val url = ApiPath.buildUrl(path)
        DeleteDeviceRequest(url)
            .setSuccessCallback { resp -> onDeleteDeviceSuccess(onSuccess, resp) }
            .setFailCallback { code, msg -> onDeleteDeviceFailure(proxyUserId, onFail, code, msg) }
            .request()
    }

    // ==================== 内部辅助方法 ====================

    /**
     * 将 [ProxyInstanceInfo] 中的 instance / ticket JSON 解析为推送数据并写回，
     * 推送数据中为空的字段用外层的值补全。
     */
    @Throws(JSONException::class)
    private fun fillInstanceInfo(info: ProxyInstanceInfo) {
        // 解析 instance 数据
        val instance = info.instance
        if (instance != null) {
            // instance is turned back into a string and reparsed as a JSONObject, so
            // PushInstanceData.parse gets a JSON object. If that text is not an object, a
            // JSONException is thrown and propagates to the calling response handler's catch.
            val json = JSONObject(instance.toString())
            val data = PushInstanceData().parse(json)
            // Fields the nested JSON leaves null or empty fall back to the outer record. For
            // example, an instance without a game code inside an info with gameCode "g1" ends up
            // with data.gameCode = "g1".
            if (data.gameCode.isNullOrEmpty()) {
                data.gameCode = info.gameCode
            }
            if (data.proxyUserId.isNullOrEmpty()) {
                data.proxyUserId = info.proxyUserId
            }
            // instanceData is set only when instance is non-null. Otherwise it stays whatever the
            // parsed info already held.
            info.instanceData = data
        }

        // 解析 ticket 数据
        val ticket = info.ticket
        if (ticket != null) {
            val json = JSONObject(ticket.toString())
            // Only proxyUserId is backfilled for ticket data. No gameCode fallback is applied
            // here, unlike the instance branch.
            val data = PushTicketData().parse(json)
            if (data.proxyUserId.isNullOrEmpty()) {
                data.proxyUserId = info.proxyUserId
            }
            info.ticketData = data
        }
    }

    // ==================== 成功/失败回调处理 ====================

    private fun onFetchMyPcListSuccess(onSuccess: (MyPcListResp) -> Unit, resp: MyPcListResp) {
        onSuccess.invoke(resp)
    }

    private fun onFetchMyPcListFailure(onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "fetchMyPcList failed: code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onFetchMyPcGameCodesSuccess(onSuccess: (CloudPcGameCodesResp) -> Unit, resp: CloudPcGameCodesResp) {
        onSuccess.invoke(resp)
    }

    private fun onFetchMyPcGameCodesFailure(onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "fetchMyPcGameCodes failed: code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onAddMyPcSuccess(onSuccess: () -> Unit, resp: SimpleHttp.Response) {
        onSuccess.invoke()
    }

    private fun onAddMyPcFailure(gameCode: String, onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "addMyPc failed: gameCode=$gameCode, code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onDeleteMyPcSuccess(onSuccess: () -> Unit, resp: SimpleHttp.Response) {
        onSuccess.invoke()
    }

    private fun onDeleteMyPcFailure(gameCode: String, onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "deleteMyPc failed: gameCode=$gameCode, code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onUpdateMyPcRemarkSuccess(onSuccess: () -> Unit, resp: SimpleHttp.Response) {
        onSuccess.invoke()
    }

    private fun onUpdateMyPcRemarkFailure(gameCode: String, onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "updateMyPcRemark failed: gameCode=$gameCode, code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onFetchMultiGameCodesSuccess(onSuccess: (CloudPcGameCodesResp) -> Unit, resp: CloudPcGameCodesResp) {
        onSuccess.invoke(resp)
    }

    private fun onFetchMultiGameCodesFailure(onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "fetchMultiGameCodes failed: code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onFetchInstanceListFailure(onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "fetchInstanceList failed: code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    /**
     * A null proxyUserId is replaced by an empty string so the caller's String callback always
     * gets a non-null value.
     */
    private fun onAddInstanceSuccess(onSuccess: (String) -> Unit, resp: AddInstanceResp) {
        val proxyUserId = resp.proxyUserId ?: ""
        // This runs directly on whatever thread delivers the typed callback, with no handler post.
        onSuccess.invoke(proxyUserId)
    }

    private fun onAddInstanceFailure(gameCode: String, onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "addInstance failed: gameCode=$gameCode, code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onFetchInstanceResponse(
        onSuccess: (ProxyInstanceInfo) -> Unit,
        onFail: (Int, String) -> Unit,
        body: String
    ) {
        try {
            // Parsing happens here rather than in the request class, so a malformed body is caught
            // below and reported through onFail instead of through the request's fail callback.
            val info = JsonUtil.fromJson(body, ProxyInstanceInfo::class.java)
            if (info != null) {
                // fillInstanceInfo can throw. In that case onSuccess is never posted and the catch
                // reports a parse error instead.
                fillInstanceInfo(info)
                // The raw-response handlers hand results over through CGApp.getHandler().post, while the typed
                // success and fail handlers call the caller's callbacks directly.
                CGApp.getHandler().post { onSuccess.invoke(info) }
            } else {
                // The same code, 9000, is used for a null parse result and for an exception, so
                // callers can tell the two apart only by the message text.
                CGApp.getHandler().post { onFail.invoke(9000, "parse result is null") }
            }
        } catch (e: Exception) {
            // The full exception is logged here, but the caller receives only a fixed message
            // without the exception details.
            Logger.error(TAG, "fetchInstance parse error", e)
            CGApp.getHandler().post { onFail.invoke(9000, "fetchInstance parse error") }
        }
    }

    private fun onFetchInstanceFailure(proxyUserId: String, onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "fetchInstance failed: proxyUserId=$proxyUserId, code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onFetchInstanceListResponse(
        onSuccess: (MultiInstanceListResp) -> Unit,
        onFail: (Int, String) -> Unit,
        body: String
    ) {
        try {
            val resp = JsonUtil.fromJson(body, MultiInstanceListResp::class.java)
            if (resp != null) {
                // A null instances list is skipped. If fillInstanceInfo throws partway through,
                // the instances before it are already filled, but the whole response is dropped
                // and onFail is posted from the catch.
                resp.instances?.forEach { fillInstanceInfo(it) }
                // onSuccess is posted once with the whole response after every instance has been
                // processed, not once per instance.
                CGApp.getHandler().post { onSuccess.invoke(resp) }
            } else {
                CGApp.getHandler().post { onFail.invoke(9000, "parse result is null") }
            }
        } catch (e: Exception) {
            Logger.error(TAG, "fetchInstanceList parse error", e)
            // Parse failures are logged with the exception but do not pass through
            // onFetchInstanceListFailure, so the warning log there covers only failures that the
            // request reports itself.
            CGApp.getHandler().post { onFail.invoke(9000, "fetchInstanceList parse error") }
        }
    }

    private fun onUpdateNicknameSuccess(onSuccess: () -> Unit, resp: SimpleHttp.Response) {
        onSuccess.invoke()
    }

    private fun onUpdateNicknameFailure(proxyUserId: String, onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "updateNickname failed: proxyUserId=$proxyUserId, code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onDestroyTicketSuccess(onSuccess: () -> Unit, resp: SimpleHttp.Response) {
        onSuccess.invoke()
    }

    private fun onDestroyTicketFailure(proxyUserId: String, onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "destroyTicket failed: proxyUserId=$proxyUserId, code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onCancelQueueSuccess(onSuccess: () -> Unit, resp: SimpleHttp.Response) {
        onSuccess.invoke()
    }

    private fun onCancelQueueFailure(proxyUserId: String, onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "cancelQueue failed: proxyUserId=$proxyUserId, code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onClearTicketTipsSuccess(onSuccess: () -> Unit, resp: SimpleHttp.Response) {
        onSuccess.invoke()
    }

    private fun onClearTicketTipsFailure(proxyUserId: String, onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "clearTicketTips failed: proxyUserId=$proxyUserId, code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onDestroyInstanceSuccess(onSuccess: () -> Unit, resp: SimpleHttp.Response) {
        onSuccess.invoke()
    }

    private fun onDestroyInstanceFailure(proxyUserId: String, onFail: (Int, String) -> Unit, code: Int, msg: String) {
        Logger.w(TAG, "destroyInstance failed: proxyUserId=$proxyUserId, code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }

    private fun onDeleteDeviceSuccess(onSuccess: () -> Unit, resp: SimpleHttp.Response) {
        onSuccess.invoke()
    }

    private fun onDeleteDeviceFailure(proxyUserId: String, onFail: (Int, String) -> Unit, code: Int, msg: String) {
        // As with every failure handler here, code and msg are forwarded unchanged after logging.
        // The id appears only in the log and is not passed to the caller.
        Logger.w(TAG, "deleteDevice failed: proxyUserId=$proxyUserId, code=$code, msg=$msg")
        onFail.invoke(code, msg)
    }
}
