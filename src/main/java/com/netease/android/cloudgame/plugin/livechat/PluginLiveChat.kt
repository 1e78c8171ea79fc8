/*
 * Bridges the app's plugin layer to the NetEase IM SDK (NIMClient): it logs into the IM account,
 * routes users into group, private and message screens, and registers the chat services. install()
 * registers the services, subscribes to online-status events and fetches the server clock offset.
 * uninstall() reverses the service, event-bus, status-observer and database registrations. Every
 * screen-opening entry point first runs verifyLogin, then loginYxAccount, and navigates through
 * ARouter only in the success callback. Concurrent login requests share the duringLogin flag and
 * the loginCallbacks list under the instance lock, so one SDK login can answer many callers.
 */
package com.netease.android.cloudgame.plugin.livechat

import android.app.Activity
import android.content.Context
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.CustomMsgData
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.utils.getResString
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.misc.MiscService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import app.contract.ContactApi
import app.contract.UserInfoService
import app.report.ReportServiceHolder as Analytics
import database.DataBaseRegistry
import groupapi.GroupApi
import livechat.LiveChatDataService
import livechat.LiveChatGroupService
import logging.Logger
import app.res2.PluginBase
import app.res2.ServiceLocator
import app.report.ReportServiceHolder
import app.toast.ToastUtils

/**
 * Also registers itself as the StatusCode observer, so onEvent receives the IM online-status
 * changes that install() subscribes to.
 */
class PluginLiveChat : PluginBase(), IPluginLiveChat, Observer<StatusCode> {
    
    private val TAG = "PluginLiveChat"
    /**
     * Registered on the contact event bus in install(), fed by postSendP2PCustomChatMsg, and
     * emptied on logout.
     */
    var sendChatMsgQueue = SendChatMsgQueue()
    companion object{
        @Volatile
        private var instance: PluginLiveChat? = null
        // Falls back to the ServiceLocator lookup only while no instance has been constructed yet,
        // because the init block stores each new instance here.
        fun getInstance(): PluginLiveChat {
            return instance ?: ServiceLocator.getService(PluginLiveChat::class.java)
        }
    }
    
    init {
        instance = this
    }
    private val YUNXIN_APP_KEY = "YUNXIN_APP_KEY_PLACEHOLDER"
    private val YUNXIN_APP_KEY_DEV= "YUNXIN_APP_KEY_DEV_PLACEHOLDER"
    /**
     * Written by each resolveAppKey call, so it holds the key used by the most recent login
     * attempt.
     */
    var appKey: String? = null
    /**
     * Guarded by the instance lock; true from the first accepted login request until its SDK
     * result arrives.
     */
    private var duringLogin = false
    /**
     * Pending callers that are answered together when the single in-flight login finishes; also
     * guarded by the instance lock.
     */
    private val loginCallbacks = ArrayList<IPluginLiveChat.ChatCallback>()

    var liveChatService: LiveChatService? = null
    private val defaultEnterGroupCallback = DefaultEnterGroupCallback()
    /**
     * Server time minus local time in milliseconds; stays 0 until the server-time request in
     * install() succeeds.
     */
    private var serverTimeDiff:Long = 0
    /**
     * Starts the SDK login with the resolved app key, wires the result to YunXinLoginCallback, and
     * shows a toast on the UI thread while the request is still pending.
     */
    private fun loginYunXin(account: String, token: String,
                            callback: IPluginLiveChat.ChatCallback?, source: String?) {
        val yxAcc= LoginInfo(account, token, resolveAppKey())
        val yxCb = NIMClient.getService(AuthService::class.java).login(yxAcc)
        yxCb.setCallback(YunXinLoginCallback(yxCb, this, callback, source))
        CGApp.runOnUiThread { ToastUtils.showToastText("登录云信IM账号")  }
    }
    /**
     * 登录到云信
     */
    private fun  loginWithUserInfo(account: UserInfoResponse.YunXinAccount?,
                                   callback: IPluginLiveChat.ChatCallback?, source: String?) {
        // The status check, the callback registration and the duringLogin update happen under one
        // lock, so two racing callers cannot both start an SDK login.
        synchronized(this) {
            if (hasLoginYxAccount()){
                callback?.onResult(ILiveChatService.ConversationResult.successCode(), null)
                return
            } else if (account?.accountId.isNullOrEmpty()
                || account?.token.isNullOrEmpty()){
                // A missing account id or token fails at once with the unset sentinel, and the
                // callback is never queued.
                callback?.onResult(IPluginLiveChat.ChatSentinels.INSTANCE.unsetValue, null)
                return
            }
            // The callback is queued before the duringLogin test, so a caller that arrives
            // mid-login is still answered when the running login completes.
            callback?.let {loginCallbacks.add(it) }
            if (duringLogin){
                Logger.info(TAG, "is during login, waiting...")
                return
            }
            // From here only the first caller proceeds to the SDK; later callers returned above
            // and wait in loginCallbacks.
            duringLogin = true
        }
        Logger.info(TAG, "try login target YunXinIMAccount: ${account?.accountId}")

        // This repeats the empty check made under the lock, so loginYunXin is reached only with a
        // non-empty id and token.
        if(!(account?.accountId.isNullOrEmpty() || account?.token.isNullOrEmpty())) {
            loginYunXin(account!!.accountId!!, account.token!!, object : IPluginLiveChat.ChatCallback {
                override fun onResult(code: Int, map: Map<String, *>?) {
                    synchronized(this@PluginLiveChat) {
                        duringLogin = false
                        // The list is copied and cleared before any callback runs, so a callback
                        // that starts a new login adds to a fresh list instead of the one being
                        // iterated.
                        val cbs = loginCallbacks.toTypedArray()
                        loginCallbacks.clear()
                        for (cb in cbs) {
                            cb.onResult(code, map)
                        }
                    }
                }
            }, source)
        }
    }

    /**
     * A key stored under AccountKey.YUNXIN_APP_KEY takes priority; only when it is null or empty
     * is the built-in key chosen, the dev key in a test environment and the release key otherwise.
     */
    private fun resolveAppKey():String{
        appKey = ServiceLocator.getService(UserInfoService::class.java).loadAvatarUrl(
            AccountKey.YUNXIN_APP_KEY)
        if (appKey.isNullOrEmpty()){
            appKey = when{
                ApiUrls.current.isTestEnv()-> YUNXIN_APP_KEY_DEV
                else -> YUNXIN_APP_KEY
            }
        }
        Logger.info(TAG, "appKey: $appKey")
        return appKey!!
    }

    /**
     * Checks the group's status on the server and picks the outcome: a blocking status shows a
     * toast, relation 1 opens the apply screen, and anything else goes on to startGroupChat. A
     * null groupTid is sent as an empty string.
     */
    override fun checkAndStartGroupChat(context: Context, groupTid: String?, source: String?) {
        ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context){
            ServiceLocator.getService(
                "livechat", LiveChatGroupService::class.java)
                .getUserGroupStatus(
                    groupTid ?: "",
                    { status ->
                        var msg: String? = null
                        // Only group statuses 1, 2 and 3 yield a message; any other value leaves
                        // msg null and lets the user continue.
                        msg = when(status.groupStatus){
                            1->"该群组暂被封禁"
                            2->"该群组已解散"
                            3->"该群组不存在"
                            else->{
                                null
                            }
                        }
                        if (!msg.isNullOrEmpty()){
                            ToastUtils.showIconToast(msg)
                        }else {
                            if (status.userGroupRelation == 1) {
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/livechat/ApplyGroupActivity")
                                    .withString("Group_Tid", groupTid)
                                    .withString("Group_Log_Source", source)
                                    .navigation(context)
                            } else {
                                startGroupChat(context, groupTid, source)
                            }
                        }
                }, {
                    code: Int, msg: String? -> ToastUtils.showIconToast(msg)
                })
        }
    }

    override fun getServerTimeDiff(): Long {
        return serverTimeDiff
    }

    /**
     * Reports true only for the LOGINED status, so states such as connecting or unlogin count as
     * not logged in and lead to a fresh login.
     */
    override fun hasLoginYxAccount(): Boolean {
        Logger.info(TAG, "curStatus ${NIMClient.getStatus().name}")
        return NIMClient.getStatus() == StatusCode.LOGINED
    }

    /**
     * liveChatService must be created before the registrations that dereference it with !!, since
     * uninstall and the database registry depend on the same object.
     */
    override fun install() {
        this@PluginLiveChat.liveChatService = LiveChatService()
        registerService(ILiveChatService::class.java, liveChatService!!)
        registerService(LiveChatService::class.java, liveChatService!!)
        LiveChatGroupService().also {
            registerService(LiveChatGroupService::class.java, it)
            registerService(GroupApi::class.java, it)
        }
        LiveGroupServiceImpl().also {
            registerService(LiveChatDataService::class.java, it)
            registerService(LiveGroupServiceImpl::class.java, it)
        }
        // The bus registration is posted to the app handler instead of running inline, and
        // uninstall posts its unregister the same way, keeping both on that handler's thread.
        CGApp.getHandler().post { EventBuses.contactBus.register(sendChatMsgQueue) }
        // The true flag subscribes this object to online-status changes; uninstall passes false
        // with the same observer to remove it.
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(this, true)

        NIMClient.getService(MiscService::class.java).serverTime.setCallback(object : RequestCallback<Long> {
            override fun onSuccess(ms: Long?) {
                if (ms != null){
                    // Example: if the server reports 1,000,500 and the local clock reads
                    // 1,000,000, the diff is 500, and adding it to local time estimates the server
                    // time.
                    serverTimeDiff = ms - System.currentTimeMillis()
                    Logger.info(TAG, "server time diff:$serverTimeDiff")
                }
            }

            override fun onFailed(code: Int) {
                Logger.w(TAG, "get server time failed, code:$code")
            }

            override fun onException(throwable: Throwable?) {
                Logger.error(TAG, throwable, "get server time error")
            }

        })
        DataBaseRegistry.register("cache", this@PluginLiveChat.liveChatService!!)
    }

    /**
     * Reads the stored IM account id and token and passes them to loginWithUserInfo, which handles
     * the already-logged-in, missing-credential and concurrent-login cases.
     */
    override fun loginYxAccount(a: IPluginLiveChat.ChatCallback?, source: String?) {
        val accid = ServiceLocator.getService(UserInfoService::class.java).loadAvatarUrl(
            AccountKey.YUNXIN_IM_ACCOUNT)
        val token =ServiceLocator.getService(UserInfoService::class.java).loadAvatarUrl(
            AccountKey.YUNXIN_IM_TOKEN)
        Logger.info(TAG,"try login YunXinIMAccount $accid")
        val tmp = UserInfoResponse.YunXinAccount().also {
            it.accountId = accid
            it.token = token
        }
        loginWithUserInfo(tmp, a, source)
    }

    /**
     * Besides the SDK logout, it drops the chat caches and pending queued messages so nothing from
     * the previous account lingers.
     */
    override fun logoutYxAccount() {
        Logger.info(TAG,"logout YunXinIM")
        NIMClient.getService(AuthService::class.java).logout()
        liveChatService?.clearCaches()
        sendChatMsgQueue.clearQueues()
    }

    /**
     * Unlike sendP2PCustomMessage, which sends straight through liveChatService, this only
     * enqueues the message in sendChatMsgQueue.
     */
    override fun postSendP2PCustomChatMsg(account: String, customMsg: CustomMsgData) {
        sendChatMsgQueue.enqueueAppCustom(account, customMsg)
    }

    override fun randomGroupAvatar(): Int {
        return LiveChatHelper.randomChoice()
    }

    override fun sendP2PCustomMessage(account: String, customMsg: CustomMsgData) {
        liveChatService?.sendCustomMessage(account, SessionTypeEnum.P2P,
            customMsg)
    }

    override fun sendTeamCustomMessage(tId: String, customMsg: CustomMsgData) {
        liveChatService?.sendCustomMessage(tId, SessionTypeEnum.Team,
            customMsg)
    }

    override fun shareImageToGroup(activity: Activity?, filePath: String?) {
        ServiceLocator.getService("livechat", ILiveChatService::class.java)
            .shareImageToGroup(activity, filePath)
    }

    /**
     * The login source is suffixed so reports can tell entry points apart; for example a null
     * source becomes "_group" and "home" becomes "home_group".
     */
    override fun startGroupChat(context: Context, groupTid: String?, source: String?) {
        ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context){
            ServiceLocator.getService(IPluginLiveChat::class.java).loginYxAccount({
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/livechat/GroupChatActivity")
                    .withString("Group_Tid", groupTid)
                    .withString("Group_Log_Source", source)
                    .navigation(context)
            }, "${source ?: ""}_group")
        }
    }

    override fun startMessageActivity(context: Context, source: String?) {
        ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context){
            ServiceLocator.getService(IPluginLiveChat::class.java).loginYxAccount ({
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/account/MessageActivity")
                    .navigation(context)
            }, "${source?:""}_msg_center")
        }
    }


    /**
     * With checkCs false the chat opens after app and IM login; with checkCs true a
     * customer-service request must succeed first, and that path runs only when context is an
     * Activity.
     */
    override fun startPrivateChat(context: Context, to: String?,
                                  userId: String?, checkCs: Boolean, source: String?) {
        val to_ = ServiceLocator.getService("account", ContactApi::class.java)
            .findDetailedContactByUserId(to, false)
        // Chat is refused early when the contact is found, the flag stored under
        // PARENT_CONTROL_SWITCH is true, and the contact's gender value is not 3.
        if (to_ != null && ServiceLocator.getService(UserInfoService::class.java)
                .saveAccountFlag(AccountKey.PARENT_CONTROL_SWITCH, false)
            && to_.gender != 3){
            ToastUtils.showToastText("已开启禁止陌生人聊天功能")
            return
        }
        if (!checkCs){
            ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context){
                ServiceLocator.getService(IPluginLiveChat::class.java).loginYxAccount({
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/livechat/NormalChatActivity")
                        .withString("User_Id", to)
                        .navigation(context)
                }, "${source ?: ""}_private")
            }
        }else{
            if(context !is Activity) return
            // The non-cancelable loading dialog is closed in both the success and the error
            // callback of the request.
            val loading = DialogHelper.createLoadingDialog(context, null, false)
            loading.show()
            val url = ApiUrls.buildUrl("/api/v2/customer_service")
            // The to argument is sent as customer_service_user_id and userId as feedback_id; a
            // null or empty userId leaves feedback_id out.
            CustomerServiceRequest(to, userId, url)
                .setSuccessCallback { response: SimpleHttp.Response? ->
                    loading.cancel()
                    ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context){
                    ServiceLocator.getService(IPluginLiveChat::class.java).loginYxAccount(
                        {
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/livechat/NormalChatActivity")
                                    .withString("User_Id", to)
                                    .navigation(context)
                        },"${source ?: ""}_private")
                    }
                }.setErrorCallback { code: Int, msg: String? ->
                    ToastUtils.showIconToast(msg)
                    loading.cancel()
                }.send()
        }
    }

    override fun tryEnterGroup(activity: Activity,
                               groupTId: String?,
                               source: String?,
                               callback:
        ((Int, String?) -> Unit)?) {
        // This local shadows the nullable parameter, so each path below can call callback
        // directly; when the caller passes none, the toast-showing default is used.
        val callback = callback?: defaultEnterGroupCallback
        // The flag stored under room_black_phone is read with a false default; when it is true,
        // the request ends with code -1 before any network call.
        val blackPhone:Boolean = ServiceLocator.getService(UserInfoService::class.java)
            .saveAccountFlag(AccountKey.room_black_phone, false)
        if(blackPhone){
            callback(-1, getResString(R.string.phone_restricted))
            return
        }
        ServiceLocator.getService("livechat", LiveChatGroupService::class.java)
            .getGroupInfo(
                groupTId, {
                    groupInfo ->
                    if(groupInfo.tid.isNullOrEmpty() || groupInfo.isDelete) {
                        callback(-1, getResString(R.string.group_not_exists)) // 群不存在
                    }else if (groupInfo.isBlack){
                        callback(-1, getResString(R.string.phone_refuse))
                    }else if (groupInfo.userInGroup){
                        startGroupChat(activity, groupTId ?: "", source)
                        callback(0, null)
                    }else{
                       requestJoinGroup(activity, groupInfo, source, callback)
                    }
            },{
                code, msg -> callback(code, msg)
            })
    }

    /**
     * Reports the join click, applies to join, then checks the member identity: identity 0 gives
     * -2 with a pending message, any other identity marks the user as in the group and opens the
     * chat with 0.
     */
    private fun requestJoinGroup(activity: Activity, groupInfo: GroupInfo, source: String?,
                                 callback: ((Int, String?) -> Unit)?) {
        val params = HashMap<String, String>()
        params["type"] = source ?: ""
        params["tid"] = groupInfo.tid ?: ""
        // Tags are joined with commas, for example ["a","b"] becomes "a,b", and an empty tag list
        // gives an empty string.
        params["tags"] = groupInfo.getAllTags().joinToString(",")
        Analytics.getReporter().userV2("group_join_click", params)
        ServiceLocator.getService("livechat", GroupApi::class.java)
            .userApplyJoinGroup(groupInfo.tid ?: "", { response: SimpleHttp.Response? ->
                ServiceLocator.getService("livechat", GroupApi::class.java)
                    .getMemberIdentity(groupInfo.tid ?: "") { identity ->
                        if (identity.identity == 0) {
                            callback?.invoke(-2, getResString(R.string.join_group_pending))
                        } else {
                            // userInGroup is changed on the GroupInfo object the caller passed in,
                            // so anyone holding that object sees the user as a member.
                            groupInfo.userInGroup = true
                            startGroupChat(activity, groupInfo.tid ?: "", source)
                            callback?.invoke(0, null)
                        }
                    }
            }, { code: Int, msg: String? ->
                // 2029 is treated as already being in the group
                if (code == 2029) {
                    groupInfo.userInGroup = true
                    startGroupChat(activity, groupInfo.tid ?: "", source)
                    callback?.invoke(0, null)
                } else {
                    callback?.invoke(-1, msg)
                }
            })
    }

    /**
     * Undoes install(), and relies on liveChatService having been created there, because it is
     * dereferenced with !!.
     */
    override fun uninstall() {
        cleanService()
        CGApp.getHandler().post { EventBuses.contactBus.unregister(sendChatMsgQueue) }
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(this, false)
        DataBaseRegistry.unregister(liveChatService!!)
    }

    /**
     * Every status change is logged, but only KICKOUT causes an action.
     */
    override fun onEvent(statusCode: StatusCode?) {
        Logger.info(TAG, "yx account status $statusCode")
        // Signed out of the app only when the IM account was taken over elsewhere
        if(statusCode == StatusCode.KICKOUT){
            ServiceLocator.getService("account", IAccountService::class.java)
                .logout()
        }
    }
    
     /**
      * Receives the outcome of one SDK login and turns it into the ChatCallback codes:
      * defaultValue on success and unsetValue on failure or exception. Each outcome is also
      * reported under the login_yx_account event with the caller's source.
      */
     class YunXinLoginCallback(private val future: AbortableFuture<LoginInfo>, private val serivce: PluginLiveChat,
                               private val callback: IPluginLiveChat.ChatCallback?, private val source: String?) :
        RequestCallback<LoginInfo> {
        override fun onSuccess(info: LoginInfo?) {
            // Each outcome detaches this callback from the future before anything else runs.
            future.setCallback(null)
            Logger.info(serivce.TAG, "${info?.account} login success")
            callback?.onResult(IPluginLiveChat.ChatSentinels.INSTANCE.defaultValue,null)
            ReportServiceHolder.getService().userV2("login_yx_account",
                    mapOf("result" to "success", "source" to (source ?: "")))
            // After a successful login, the joined teams are reloaded into liveChatService, if it
            // exists.
            serivce.liveChatService?.refreshJoinedTeams()
        }
        override fun onFailed(code: Int) {
            future.setCallback(null)
            Logger.info(serivce.TAG, "login account failed $code")
            callback?.onResult(IPluginLiveChat.ChatSentinels.INSTANCE.unsetValue,null)
            ReportServiceHolder.getService().userV2("login_yx_account",
                    mapOf("result" to "fail", "source" to (source ?: "")))
        }
        override fun onException(throwable: Throwable?) {
            future.setCallback(null)
            Logger.error(serivce.TAG, throwable)
            callback?.onResult(IPluginLiveChat.ChatSentinels.INSTANCE.unsetValue,null)
            ReportServiceHolder.getService().userV2("login_yx_account",
                    mapOf("result" to "fail", "source" to (source ?: "")))
        }

    }

     /**
      * A POST request whose customer_service_user_id parameter is always added, while feedback_id
      * is added only when it is non-empty.
      */
     class CustomerServiceRequest  constructor(userId: String?, feedbackId: String?, url: String):
        SimpleHttp.PostRequest<SimpleHttp.Response>(url) {
        init {
            putParam("customer_service_user_id", userId)
            if (!feedbackId.isNullOrEmpty()) {
                putParam("feedback_id", feedbackId)
            }
        }
    }
    /**
     * Default result handler for tryEnterGroup: a non-empty message becomes an icon toast for code
     * -1 and an error toast for code -2, and code 0 or an empty message shows nothing.
     */
    class DefaultEnterGroupCallback: (Int, String?) -> Unit{
        private fun showEnterGroupResult(code: Int, msg: String?) {
            if(!msg.isNullOrEmpty())
                when (code) {
                    0 -> {}
                    -1 -> ToastUtils.showIconToast(msg)
                    -2 -> ToastUtils.showErrorToast(msg)
                }
        }
        override fun invoke(code: Int, msg: String?) {
            showEnterGroupResult(code, msg)
        }
    }

    /**
     * Passing null for onFailure means a failed login shows the generic network toast from the
     * three-argument overload.
     */
    override fun loginYxAccount(onSuccess: (() -> Unit)?, source: String?) {
        loginYxAccount(onSuccess, null, source)
    }

    override fun loginYxAccount(onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?, source: String?) {
        // Adapts plain lambdas to ChatCallback: onSuccess runs only when the code equals the
        // success code, and any other code runs onFailure or, when it is null, shows a toast.
        val cb1 = IPluginLiveChat.ChatCallback { code, _ ->
            if (code == ILiveChatService.ConversationResult.successCode()) {
                onSuccess?.invoke()
            } else {
                if (onFailure != null) {
                    onFailure.invoke()
                } else {
                    ToastUtils.showIconToast("网络异常，请稍后重试")
                }
            }
        }
        loginYxAccount(cb1, source)
    }
}
