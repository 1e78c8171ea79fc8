/*
 * Wraps the live-chat group endpoints behind the GroupApi interface, turning each call into one
 * SimpleHttp request. Each public method takes a path from the companion constants, builds the URL
 * with ApiUrls.buildUrl, attaches params, and passes the result or error to the caller's
 * callbacks. Small private request classes fix the HTTP verb and the type each response is decoded
 * into. The tag-cluster, hot, game-detail and cluster recommend lists are instead read as raw
 * strings, parsed here with org.json plus Gson or JsonUtil, and delivered by posting to CGApp's
 * handler. Apart from the log tag the class keeps no state, so calls are independent and can be
 * made in any order.
 */
package livechat

import com.google.gson.Gson
import com.netease.android.cloudgame.api.livechat.data.GroupMemberIdentity
import com.netease.android.cloudgame.api.livechat.data.GroupTagCluster
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback
import com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.plugin.export.data.ShareHandler
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfoList
import com.netease.android.cloudgame.plugin.livechat.data.UserGroupStatus
import com.netease.android.cloudgame.utils.JsonUtil
import com.netease.android.cloudgame.utils.toIntOrZero as toInt
import complaint.ComplaintInfo
import groupapi.GroupApi
import app.account.model.SessionInfo.Completion.INSTANCE as Outcome
import logging.Logger
import app.login.LoginStore
import org.json.JSONObject
import app.toast.ToastUtils

/**
 * Methods marked override come from GroupApi. The public methods without it are reachable only
 * through this concrete type.
 */
class LiveChatGroupService : GroupApi {

    /**
     * Paths starting with "/api/v2" go to buildUrl unchanged. The ones with no leading slash (tag
     * cluster, hot, game detail, cluster and main recommend) get LoginStore.getApiPrefix()
     * prepended at each call. Their %s and %d slots line up, in order, with the extra arguments
     * each caller passes to buildUrl.
     */
    companion object {
        /**
         * The bare group path is used only by deleteGroup, with the DELETE verb and the tid sent
         * as a param rather than in the path.
         */
        private const val API_GROUP = "/api/v2/group"
        /**
         * The tid fills the query slot, which is why getGroupInfo sends nothing when tid is null.
         */
        private const val API_GROUP_INFO = "/api/v2/group?tid=%s"

        private const val API_GROUP_MEMBER_IDENTITY = "/api/v2/group/member_identity"
        /**
         * Both slots are strings in the pattern, filled with page then size in that order by
         * getUserGroupList.
         */
        private const val API_USER_GROUP_LIST = "/api/v2/group/user_group_list/%s/%s"

        private const val API_APPLY_JOIN_GROUP = "/api/v2/group/user_apply_join_group"
        private const val API_USER_PROCESS_APPLY = "/api/v2/group/user_process_invite_apply"
        /**
         * Takes the same params as API_USER_PROCESS_APPLY plus invited_id.
         */
        private const val API_MANAGER_PROCESS_APPLY = "/api/v2/group/manager_process_join_apply"

        private const val API_GROUP_MEMBER_LIMIT = "/api/v2/group/get_user_group_limit_by_level"

        private const val API_TAG_CLUSTER = "group/tag_cluster_list/%d/%d"

        private const val API_HOT_GROUP = "group/hot_group_recommend_list/%d/%d"

        /**
         * The first slot takes the game id as text; the next two take page and size as integers.
         */
        private const val API_GAME_DETAIL_RECOMMEND = "game_detail/group/recommend_list/%s/%d/%d"

        private const val API_CLUSTER_RECOMMEND = "group/cluster_group_recommend_list/%d/%d"

        /**
         * Size fills the %d and the recommendation id fills the %s, both in the query string
         * rather than the path.
         */
        private const val API_MAIN_RECOMMEND_GROUP = "group/main_recommend_group?size=%d&main_recommendation_id=%s"

        private const val API_USER_MANAGER_GROUPS = "/api/v2/group/get_user_manager_groups"

        private const val API_USER_GROUP_STATUS = "/api/v2/group/get_user_group_status?tid=%s"

        /**
         * Shared by getGroupInfosByTids and getRecommendGroupsByTids, which send the same body and
         * differ only in the model the response is decoded into.
         */
        private const val API_RECOMMEND_GROUPS_BY_TIDS = "/api/v2/group/get_group_by_tids"

        private const val API_INVITE_USERS = "/api/v2/group/invite_users"
        private const val API_KICK_USER = "/api/v2/group/kick_user"
        private const val API_ADD_MANAGER = "/api/v2/group/add_manager"
        private const val API_REMOVE_MANAGER = "/api/v2/group/remove_manager"
        private const val API_USER_COMPLAINT = "/api/v2/group/user_complaint"
    }

    /**
     * Tag for every log line written by this class.
     */
    private val logTag = "LiveChatHttpService"

    /**
     * Only success reaches the caller. On failure the message is logged and shown as a toast, but
     * the callback is never called, so a caller waiting on it gets no answer.
     */
    override fun getMemberIdentity(tid: String, callback: ResponseCallback<GroupMemberIdentity>?) {
        MemberIdentityRequest(ApiUrls.buildUrl(API_GROUP_MEMBER_IDENTITY)).putParam("tid", tid)
            .setSuccessCallback {
                callback?.onSuccess(it)
            }.setErrorCallback { code, msg ->
                Logger.warn(logTag, "fail to groupMemberIdentity, $code, $msg")
                ToastUtils.showIconToast(msg)
            }.send()
    }

    override fun getGroupInfo(
        tid: String?,
        callback: ResponseCallback<GroupInfo>?,
        errorCallback: ErrorCallback?
    ) {
        // A null tid sends no request and calls neither callback, so the caller gets silence
        // rather than an error.
        tid?.let {
            GroupInfoRequest(ApiUrls.buildUrl(API_GROUP_INFO, it))
                .setSuccessCallback { info ->
                    callback?.onSuccess(info)
                }.setErrorCallback { code, msg ->
                    Logger.warn(logTag, "fail to getGroupInfoByTid, $code, $msg")
                    errorCallback?.onError(code, msg)
                }.send()
        }
    }

    fun getGroupInfosByTids(
        tids: List<String>,
        callback: ResponseCallback<List<GroupInfo>>?,
        errorCallback: ErrorCallback?
    ) {
        // The whole tids list is posted under the single "tids" key; no check is made here for an
        // empty list.
        GroupInfosByTidsRequest(ApiUrls.buildUrl(API_RECOMMEND_GROUPS_BY_TIDS))
            .putParam("tids", tids)
            .setSuccessCallback { groups ->
                callback?.onSuccess(groups)
            }.setErrorCallback { code, msg ->
                Logger.warn(logTag, "fail to getGroupInfoListByTids, $code, $msg")
                errorCallback?.onError(code, msg)
            }.send()
    }

    override fun getUserGroupList(
        page: Int,
        size: Int,
        callback: ResponseCallback<GroupInfoList>?,
        errorCallback: ErrorCallback?
    ) {
        // Page and size go into the path slots, and the decoded GroupInfoList is passed through
        // unchanged; errors are forwarded before the log line is written.
        UserGroupListRequest(ApiUrls.buildUrl(API_USER_GROUP_LIST, page, size))
            .setSuccessCallback { list ->
                callback?.onSuccess(list)
            }.setErrorCallback { code, msg ->
                errorCallback?.onError(code, msg)
                Logger.warn(logTag, "fail to getUserGroupList, $code, $msg")
            }.send()
    }

    fun getUserGroupStatus(
        tid: String,
        callback: ResponseCallback<UserGroupStatus>?,
        errorCallback: ErrorCallback?
    ) {
        // GET with the tid in the query string; the decoded status is handed over as is.
        UserGroupStatusRequest(ApiUrls.buildUrl(API_USER_GROUP_STATUS, tid))
            .setSuccessCallback { status ->
                callback?.onSuccess(status)
            }.setErrorCallback { code, msg ->
                Logger.warn(logTag, "fail to getUserGroupStatus, $code, $msg")
                errorCallback?.onError(code, msg)
            }.send()
    }

    override fun userApplyJoinGroup(
        tid: String,
        callback: ResponseCallback<SimpleHttp.Response>?,
        errorCallback: ErrorCallback?
    ) {
        UserApplyJoinGroupRequest(ApiUrls.buildUrl(API_APPLY_JOIN_GROUP))
            .putParam("tid", tid)
            .setSuccessCallback { response ->
                callback?.onSuccess(response)
            }.setErrorCallback { code, msg ->
                Logger.warn(logTag, "userApplyJoinGroup failed, $code, $msg")
                // The toast shows only when no errorCallback was given. onError returns Unit, so
                // the right side of ?: is reached only when the ?. call yields null because
                // errorCallback is null.
                errorCallback?.onError(code, msg)
                    ?: ToastUtils.showIconToast(msg)
            }.send()
    }

    fun userProcessInviteApply(
        tid: String,
        invitorId: String,
        noticeUuid: String,
        isAccept: Boolean,
        callback: ResponseCallback<SimpleHttp.Response>?,
        errorCallback: ErrorCallback?
    ) {
        // Posts tid, invitor_id, notice_uuid and a result field that records the user's choice.
        UserProcessInviteApplyRequest(ApiUrls.buildUrl(API_USER_PROCESS_APPLY))
            .putParam("tid", tid)
            .putParam("invitor_id", invitorId)
            .putParam("notice_uuid", noticeUuid)
            .putParam("result", if (isAccept) Outcome.pending else Outcome.failure)
            .setSuccessCallback { response ->
                callback?.onSuccess(response)
            }.setErrorCallback { code, msg ->
                Logger.warn(logTag, "fail to userProcessJoinApply, $code, $msg")
                // Same fallback as userApplyJoinGroup: a toast appears only when the caller gave
                // no errorCallback.
                errorCallback?.onError(code, msg) ?: run { ToastUtils.showIconToast(msg) }
            }.send()
    }

    fun managerProcessJoinApply(
        tid: String,
        invitorId: String,
        invitedId: String,
        noticeUuid: String,
        isAccept: Boolean,
        callback: ResponseCallback<SimpleHttp.Response>?,
        errorCallback: ErrorCallback?
    ) {
        // Same body as userProcessInviteApply plus invited_id, with the same accept-to-result
        // mapping and the same toast fallback.
        ManagerProcessJoinApplyRequest(ApiUrls.buildUrl(API_MANAGER_PROCESS_APPLY))
            .putParam("tid", tid)
            .putParam("invitor_id", invitorId)
            .putParam("invited_id", invitedId)
            .putParam("notice_uuid", noticeUuid)
            .putParam("result", if (isAccept) Outcome.pending else Outcome.failure)
            .setSuccessCallback { response ->
                callback?.onSuccess(response)
            }.setErrorCallback { code, msg ->
                Logger.warn(logTag, "fail to managerProcessJoinApply, $code, $msg")
                errorCallback?.onError(code, msg) ?: run { ToastUtils.showIconToast(msg) }
            }.send()
    }

    fun getGroupMemberLimit(
        callback: ResponseCallback<Int>?,
        errorCallback: ErrorCallback? = null
    ) {
        // The response is decoded as a plain Map<String, Any>, and only the "group_member_limit"
        // entry is read. That value may be absent or of any type, and it is converted by the
        // imported toIntOrZero helper before reaching the callback.
        GroupMemberLimitRequest(ApiUrls.buildUrl(API_GROUP_MEMBER_LIMIT))
            .setSuccessCallback { map ->
                callback?.onSuccess(map["group_member_limit"].toInt())
            }.setErrorCallback { code, msg ->
                Logger.warn(logTag, "fail to get group member limit, $code, $msg")
                // errorCallback defaults to null, so callers that omit it learn of a failure only
                // from the log.
                errorCallback?.onError(code, msg)
            }.send()
    }

    override fun getTagClusters(
        page: Int,
        size: Int,
        callback: ResponseCallback<List<GroupTagCluster>>?
    ) {
        // GET whose body is taken as a raw string through setStringCallback, not through the
        // declared response type; parsing and delivery happen in parseTagClusters. On failure the
        // user sees a toast, but the caller's callback is never called.
        TagClusterRequest(ApiUrls.buildUrl(LoginStore.getApiPrefix() + API_TAG_CLUSTER, page, size))
            .setStringCallback { msg ->
                parseTagClusters(callback, msg)
            }.setErrorCallback { code, msg ->
                onTagClusterFailed(code, msg)
            }.send()
    }

    private fun parseTagClusters(
        callback: ResponseCallback<List<GroupTagCluster>>?, msg: String
    ) {
        // Any error in parsing lands in the catch and yields an empty list: invalid JSON, a
        // missing "data" key, or an element that is not an object. One bad element therefore
        // discards the whole page, not just itself.
        val results: List<GroupTagCluster> = try {
            val rawArray = JSONObject(msg).getJSONArray("data")
            val parsed = arrayListOf<GroupTagCluster>()
            // Example: "data" of [{..},{..}] gives two GroupTagCluster items, while "data" of []
            // skips the loop and delivers an empty list.
            if (rawArray.length() > 0) {
                for (i in 0 until rawArray.length()) {
                    // Each element is turned back into a JSON string and decoded by Gson into the
                    // model class. JSON fields the class lacks are ignored by Gson.
                    parsed.add(Gson().fromJson((rawArray.get(i) as JSONObject).toString(), GroupTagCluster::class.java))
                }
            }
            parsed
        } catch (e: Exception) {
            Logger.error(logTag, e)
            emptyList()
        }
        // Delivery is posted to CGApp's handler, so the callback runs later on that handler's
        // thread rather than inside the network callback. onSuccess is called even when the list
        // is empty because parsing failed.
        CGApp.getHandler().post {
            callback?.onSuccess(results)
        }
    }

    /**
     * There is no error callback on this path: the user gets a toast and the caller gets nothing.
     */
    private fun onTagClusterFailed(code: Int, msg: String) {
        Logger.warn(logTag, "get group tag cluster failed, $code")
        ToastUtils.showIconToast(msg)
    }

    override fun getHotGroupRecommend(
        page: Int,
        size: Int,
        callback: ResponseCallback<List<GroupRecommendInfo>>,
        errorCallback: ErrorCallback?
    ) {
        // Same raw-string flow as getTagClusters, except that failures are both shown as a toast
        // and forwarded to errorCallback.
        HotGroupRecommendRequest(
            ApiUrls.buildUrl(
                LoginStore.getApiPrefix() + API_HOT_GROUP,
                page,
                size
            )
        )
            .setStringCallback { msg ->
                parseHotGroups(callback, msg)
            }
            .setErrorCallback { code, msg ->
                onHotGroupFailed(errorCallback, code, msg)
            }
            .send()
    }

    private fun parseHotGroups(
        callback: ResponseCallback<List<GroupRecommendInfo>>, msg: String
    ) {
        // Same all-or-nothing parse as parseTagClusters: any exception empties the whole list.
        val results: List<GroupRecommendInfo> = try {
            val rawArray = JSONObject(msg).getJSONArray("data")
            val parsed = arrayListOf<GroupRecommendInfo>()
            if (rawArray.length() > 0) {
                for (i in 0 until rawArray.length()) {
                    parsed.add(Gson().fromJson((rawArray.get(i) as JSONObject).toString(), GroupRecommendInfo::class.java))
                }
            }
            parsed
        } catch (e: Exception) {
            Logger.error(logTag, e)
            emptyList()
        }
        // Here callback is non-null, so dispatchHotGroups calls it without ?. and every parsed
        // page, even an empty one, reaches it.
        CGApp.getHandler().post {
            dispatchHotGroups(callback, results)
        }
    }

    private fun dispatchHotGroups(
        callback: ResponseCallback<List<GroupRecommendInfo>>, results: List<GroupRecommendInfo>
    ) {
        callback.onSuccess(results)
    }

    /**
     * The steps run in order: log, toast, then forward. The toast appears even when the caller
     * also handles the error.
     */
    private fun onHotGroupFailed(
        errorCallback: ErrorCallback?, code: Int, msg: String
    ) {
        Logger.warn(logTag, "get hot group failed, $code")
        ToastUtils.showIconToast(msg)
        errorCallback?.onError(code, msg)
    }

    /**
     * Results come from the "groups" key via parseRecommendGroups, not the "data" key the other
     * list parsers read.
     */
    override fun getGameDetailRecommendGroups(
        gameId: String,
        page: Int,
        size: Int,
        callback: ResponseCallback<List<GroupRecommendInfo>>?,
        errorCallback: ErrorCallback?
    ) {
        val apiUrl = ApiUrls.buildUrl(
            LoginStore.getApiPrefix() + API_GAME_DETAIL_RECOMMEND,
            gameId,
            page,
            size
        )
        // Read as a raw string even though the request class declares a list type. Failures are
        // logged and forwarded but never shown as a toast.
        GameDetailRecommendRequest(apiUrl)
            .setStringCallback { msg ->
                parseRecommendGroups(callback, msg)
            }
            .setErrorCallback { code, msg ->
                onGameDetailRecommendFailed(errorCallback, code, msg)
            }.send()
    }

    override fun getClusterGroupRecommend(
        page: Int,
        size: Int,
        clusterId: String,
        callback: ResponseCallback<List<GroupRecommendInfo>>,
        errorCallback: ErrorCallback?
    ) {
        // cluster_id is added as a param on a GET, while page and size go into the path slots.
        ClusterRecommendRequest(
            ApiUrls.buildUrl(
                LoginStore.getApiPrefix() + API_CLUSTER_RECOMMEND,
                page,
                size
            )
        ).putParam("cluster_id", clusterId)
            .setStringCallback { msg ->
                parseClusterRecommendGroups(callback, msg)
            }
            .setErrorCallback { code, msg ->
                onClusterGroupFailed(errorCallback, code, msg)
            }.send()
    }

    /**
     * GET with no params; the list decoded by the request is passed straight through, and errors
     * are forwarded before logging.
     */
    fun getUserManagerGroups(
        callback: ResponseCallback<List<GroupRecommendInfo>>?,
        errorCallback: ErrorCallback?
    ) {
        UserManagerGroupsRequest(ApiUrls.buildUrl(API_USER_MANAGER_GROUPS))
            .setSuccessCallback { list ->
                callback?.onSuccess(list)
            }.setErrorCallback { code, msg ->
                errorCallback?.onError(code, msg)
                Logger.warn(logTag, "fail to getUserManagerGroupList, $code, $msg")
            }.send()
    }

    /**
     * Same endpoint and same "tids" body as getGroupInfosByTids; only the decoded element type
     * differs.
     */
    override fun getRecommendGroupsByTids(
        tids: List<String>,
        callback: ResponseCallback<List<GroupRecommendInfo>>?,
        errorCallback: ErrorCallback?
    ) {
        RecommendGroupsByTidsRequest(ApiUrls.buildUrl(API_RECOMMEND_GROUPS_BY_TIDS))
            .putParam("tids", tids)
            .setSuccessCallback { groups ->
                callback?.onSuccess(groups)
            }.setErrorCallback { code, msg ->
                Logger.warn(logTag, "query fail, $code, $msg")
                errorCallback?.onError(code, msg)
            }.send()
    }

    override fun getMainRecommendGroup(
        size: Int,
        mainRecommendationId: String,
        callback: ResponseCallback<ShareHandler>?,
        errorCallback: ErrorCallback?
    ) {
        // size and mainRecommendationId both fill query slots of the prefixed path, and the
        // response is decoded straight into ShareHandler.
        MainRecommendRequest(
            ApiUrls.buildUrl(
                LoginStore.getApiPrefix() + API_MAIN_RECOMMEND_GROUP,
                size,
                mainRecommendationId
            )
        ).setSuccessCallback { recommend ->
            callback?.onSuccess(recommend)
        }.setErrorCallback { code, msg ->
            Logger.warn(logTag, "get group recommend failed, code $code, msg $msg")
            errorCallback?.onError(code, msg)
        }.send()
    }

    /**
     * Unlike the other parsers, this one reads "groups" instead of "data" and decodes with
     * JsonUtil instead of Gson.
     */
    private fun parseRecommendGroups(
        callback: ResponseCallback<List<GroupRecommendInfo>>?, msg: String
    ) {
        val results: List<GroupRecommendInfo> = try {
            // optJSONArray returns null when "groups" is absent or not an array. The length call
            // on the next line then throws, and the catch turns that into an empty list, so a
            // missing key and an empty array look the same to the caller.
            val rawArray = JSONObject(msg).optJSONArray("groups")
            val parsed = arrayListOf<GroupRecommendInfo>()
            if (rawArray.length() > 0) {
                for (i in 0 until rawArray.length()) {
                    parsed.add(JsonUtil.fromJson((rawArray.get(i) as JSONObject).toString(), GroupRecommendInfo::class.java))
                }
            }
            parsed
        } catch (e: Exception) {
            Logger.error(logTag, e)
            emptyList()
        }
        CGApp.getHandler().post {
            dispatchRecommendGroups(callback, results)
        }
    }

    /**
     * toList hands the caller a new List rather than the ArrayList built by the parser. With a
     * null callback the results are dropped.
     */
    private fun dispatchRecommendGroups(
        callback: ResponseCallback<List<GroupRecommendInfo>>?, results: List<GroupRecommendInfo>
    ) {
        callback?.onSuccess(results.toList())
    }

    /**
     * Unlike the hot and cluster failure handlers, this one shows no toast; the caller alone
     * decides what the user sees.
     */
    private fun onGameDetailRecommendFailed(
        errorCallback: ErrorCallback?, code: Int, msg: String
    ) {
        Logger.warn(logTag, "game detail recommend group, code $code, msg $msg")
        errorCallback?.onError(code, msg)
    }

    /**
     * Same "data"-plus-Gson parse as parseHotGroups, with the same rule that any exception empties
     * the list.
     */
    private fun parseClusterRecommendGroups(
        callback: ResponseCallback<List<GroupRecommendInfo>>, msg: String
    ) {
        val results: List<GroupRecommendInfo> = try {
            val rawArray = JSONObject(msg).getJSONArray("data")
            val parsed = arrayListOf<GroupRecommendInfo>()
            if (rawArray.length() > 0) {
                for (i in 0 until rawArray.length()) {
                    parsed.add(Gson().fromJson((rawArray.get(i) as JSONObject).toString(), GroupRecommendInfo::class.java))
                }
            }
            parsed
        } catch (e: Exception) {
            Logger.error(logTag, e)
            emptyList()
        }
        CGApp.getHandler().post {
            dispatchClusterRecommendGroups(callback, results)
        }
    }

    private fun dispatchClusterRecommendGroups(
        callback: ResponseCallback<List<GroupRecommendInfo>>, results: List<GroupRecommendInfo>
    ) {
        callback.onSuccess(results)
    }

    /**
     * Same order as onHotGroupFailed: log, then toast, then forward to the optional errorCallback.
     */
    private fun onClusterGroupFailed(
        errorCallback: ErrorCallback?, code: Int, msg: String
    ) {
        Logger.warn(logTag, "get group by cluster failed, $code")
        ToastUtils.showIconToast(msg)
        errorCallback?.onError(code, msg)
    }

    /**
     * This is the only request in the class given its own timeout; 15000 in setTimeout's unit
     * replaces the default. The method takes no error callback, so a failure reaches the user only
     * as a toast.
     */
    fun inviteUsersByYunxinId(
        tid: String,
        uids: List<String>,
        callback: ResponseCallback<SimpleHttp.Response>?
    ) {
        InviteUsersRequest(ApiUrls.buildUrl(API_INVITE_USERS))
            .setTimeout(15000)
            .putParam("tid", tid)
            .putParam("uids", uids)
            .setSuccessCallback { response ->
                onInviteUsersSuccess(callback, response)
            }.setErrorCallback { code, msg ->
                onInviteUsersFailed(code, msg)
            }.send()
    }

    private fun onInviteUsersSuccess(
        callback: ResponseCallback<SimpleHttp.Response>?, response: SimpleHttp.Response
    ) {
        callback?.onSuccess(response)
    }

    /**
     * Failure path for invites: logged and shown as a toast, never reported to the caller.
     */
    private fun onInviteUsersFailed(code: Int, msg: String) {
        Logger.warn(logTag, "fail to inviteUsersByYunxinId, $code, $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * POSTs tid and the uids list. As with invites, a failure is seen only through the log and the
     * toast.
     */
    fun kickMembersByYunxinId(
        tid: String,
        uids: List<String>,
        callback: ResponseCallback<SimpleHttp.Response>?
    ) {
        KickUsersRequest(ApiUrls.buildUrl(API_KICK_USER))
            .putParam("tid", tid)
            .putParam("uids", uids)
            .setSuccessCallback { response ->
                onKickUsersSuccess(callback, response)
            }.setErrorCallback { code, msg ->
                onKickUsersFailed(code, msg)
            }.send()
    }

    private fun onKickUsersSuccess(
        callback: ResponseCallback<SimpleHttp.Response>?, response: SimpleHttp.Response
    ) {
        callback?.onSuccess(response)
    }

    private fun onKickUsersFailed(code: Int, msg: String) {
        Logger.warn(logTag, "fail to kickMembersByYunxinId, $code, $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * Same tid-plus-uids POST as kickMembersByYunxinId, aimed at the add-manager endpoint, with
     * toast-only error reporting.
     */
    fun addManagersByYunxinId(
        tid: String,
        uids: List<String>,
        callback: ResponseCallback<SimpleHttp.Response>?
    ) {
        AddManagersRequest(ApiUrls.buildUrl(API_ADD_MANAGER))
            .putParam("tid", tid)
            .putParam("uids", uids)
            .setSuccessCallback { response ->
                onAddManagersSuccess(callback, response)
            }.setErrorCallback { code, msg ->
                onAddManagersFailed(code, msg)
            }.send()
    }

    private fun onAddManagersSuccess(
        callback: ResponseCallback<SimpleHttp.Response>?, response: SimpleHttp.Response
    ) {
        callback?.onSuccess(response)
    }

    private fun onAddManagersFailed(code: Int, msg: String) {
        Logger.warn(logTag, "fail to addManagersByYunxinId, $code, $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * Mirror of addManagersByYunxinId for the remove-manager endpoint, with the same body and
     * error handling.
     */
    fun removeManagersByYunxinId(
        tid: String,
        uids: List<String>,
        callback: ResponseCallback<SimpleHttp.Response>?
    ) {
        RemoveManagersRequest(ApiUrls.buildUrl(API_REMOVE_MANAGER))
            .putParam("tid", tid)
            .putParam("uids", uids)
            .setSuccessCallback { response ->
                onRemoveManagersSuccess(callback, response)
            }.setErrorCallback { code, msg ->
                onRemoveManagersFailed(code, msg)
            }.send()
    }

    private fun onRemoveManagersSuccess(
        callback: ResponseCallback<SimpleHttp.Response>?, response: SimpleHttp.Response
    ) {
        callback?.onSuccess(response)
    }

    private fun onRemoveManagersFailed(code: Int, msg: String) {
        Logger.warn(logTag, "fail to removeManagersByYunxinId, $code, $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * Copies eight ComplaintInfo fields into POST params under snake_case keys. Failures are shown
     * only as a toast.
     */
    fun userComplaint(
        complaint: ComplaintInfo,
        callback: ResponseCallback<SimpleHttp.Response>?
    ) {
        UserComplaintRequest(ApiUrls.buildUrl(API_USER_COMPLAINT))
            .putParam("conversation_id", complaint.conversationId)
            .putParam("accid", complaint.accid)
            .putParam("msgid", complaint.msgid)
            .putParam("timetag", complaint.timetag)
            .putParam("msg_type", complaint.msgType)
            .putParam("msg_info", complaint.msgInfo)
            .putParam("reason", complaint.reason)
            .putParam("contact", complaint.contact)
            .setSuccessCallback { response ->
                onUserComplaintSuccess(callback, response)
            }.setErrorCallback { code, msg ->
                onUserComplaintFailed(code, msg)
            }.send()
    }

    private fun onUserComplaintSuccess(
        callback: ResponseCallback<SimpleHttp.Response>?, response: SimpleHttp.Response
    ) {
        callback?.onSuccess(response)
    }

    /**
     * Unlike every other failure handler here, this one writes no log line, so a failed complaint
     * leaves only the toast.
     */
    private fun onUserComplaintFailed(code: Int, msg: String) {
        ToastUtils.showIconToast(msg)
    }

    /**
     * Reuses the bare group path with the DELETE verb and sends the tid as a param; no error
     * callback is offered.
     */
    fun deleteGroup(
        tid: String,
        callback: ResponseCallback<SimpleHttp.Response>?
    ) {
        DeleteGroupRequest(ApiUrls.buildUrl(API_GROUP))
            .putParam("tid", tid)
            .setSuccessCallback { response ->
                onDeleteGroupSuccess(callback, response)
            }.setErrorCallback { code, msg ->
                onDeleteGroupFailed(code, msg)
            }.send()
    }

    private fun onDeleteGroupSuccess(
        callback: ResponseCallback<SimpleHttp.Response>?, response: SimpleHttp.Response
    ) {
        callback?.onSuccess(response)
    }

    private fun onDeleteGroupFailed(code: Int, msg: String) {
        Logger.warn(logTag, "fail to deleteGroup, $code, $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * Each private request class only fixes the HTTP verb and the type SimpleHttp decodes the
     * response into; none adds behaviour of its own.
     */
    private class MemberIdentityRequest(url: String)
        : SimpleHttp.GetRequest<GroupMemberIdentity>(url)

    private class GroupInfoRequest(url: String)
        : SimpleHttp.GetRequest<GroupInfo>(url)

    private class UserGroupListRequest(url: String)
        : SimpleHttp.GetRequest<GroupInfoList>(url)

    private class UserGroupStatusRequest(url: String)
        : SimpleHttp.GetRequest<UserGroupStatus>(url)

    private class UserApplyJoinGroupRequest(url: String)
        : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    private class ManagerProcessJoinApplyRequest(url: String)
        : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    private class UserProcessInviteApplyRequest(url: String)
        : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    /**
     * Decodes into a loose map so getGroupMemberLimit can pick out one key without a dedicated
     * model.
     */
    private class GroupMemberLimitRequest(url: String)
        : SimpleHttp.GetRequest<Map<String, Any>>(url)

    private class AddManagersRequest(url: String)
        : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    private class RemoveManagersRequest(url: String)
        : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    private class KickUsersRequest(url: String)
        : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    private class InviteUsersRequest(url: String)
        : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    /**
     * Declared as SimpleHttp.Response, but getTagClusters reads the body through setStringCallback
     * and parses it itself.
     */
    private class TagClusterRequest(url: String)
        : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

    private class HotGroupRecommendRequest(url: String)
        : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

    /**
     * Declared with a list type, but getGameDetailRecommendGroups reads the raw string and parses
     * "groups" itself.
     */
    private class GameDetailRecommendRequest(url: String) :
        SimpleHttp.GetRequest<List<GroupRecommendInfo>>(url)

    private class ClusterRecommendRequest(url: String)
        : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

    private class UserManagerGroupsRequest(url: String)
        : SimpleHttp.GetRequest<List<GroupRecommendInfo>>(url)

    /**
     * Posts to the same endpoint as RecommendGroupsByTidsRequest but decodes the list as GroupInfo
     * instead of GroupRecommendInfo.
     */
    private class GroupInfosByTidsRequest(url: String)
        : SimpleHttp.PostRequest<List<GroupInfo>>(url)

    private class RecommendGroupsByTidsRequest(url: String)
        : SimpleHttp.PostRequest<List<GroupRecommendInfo>>(url)

    private class MainRecommendRequest(url: String)
        : SimpleHttp.GetRequest<ShareHandler>(url)

    private class UserComplaintRequest(url: String)
        : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    /**
     * The only DELETE request in the class, used by deleteGroup.
     */
    private class DeleteGroupRequest(url: String)
        : SimpleHttp.DeleteRequest<SimpleHttp.Response>(url)
}
