package com.netease.android.cloudgame.plugin.account.http

import android.os.Bundle
import app.login.LoginStore
import app.threadpool.ThreadPool
import com.netease.android.cloudgame.commonui.view.CodeNameItem
import com.netease.android.cloudgame.db.AccountKey
import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.data.ThirdPartyLoginWay
import com.netease.android.cloudgame.plugin.account.data.UserPwdResponse
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.data.VipDailyCard
import com.netease.android.cloudgame.plugin.export.data.VipDailyStatus
import com.netease.android.cloudgame.plugin.export.data.StartGameVipConfig
import com.netease.android.cloudgame.plugin.export.data.WechatBindRewardResp
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.plugin.account.UnreadBadgeService
import app.contract.UserInfoService
import app.res2.ServiceLocator
import logging.Logger
import org.json.JSONObject
import java.util.Locale
import java.util.Date
import java.text.SimpleDateFormat

/**
 * The account's calls to the app server: SMS codes, sign-in (SMS code, password, WeChat / QQ,
 * one-pass), a phone's password state, the signed-in user's info, switches and config, the
 * message centre's unread count, and sign-out. A sign-in answer is saved in LoginStore (UID,
 * TOKEN, Full_Encrypt, REGISTER_TIME) before the caller hears of it.
 */
class AccountHttpService {

    class SmsCodeResponse : SimpleHttp.Response() {
        @SerializedName("sms_code")
        var smsCode: String? = null
    }

    class SmsVerifyResponse : SimpleHttp.Response() {
        @SerializedName("redirect_url")
        var redirectUrl: String? = null
    }

    /** The PC free time left, grant by grant (seconds each), with a line about how it is used. */
    class PcFreeTimeLeft : SimpleHttp.Response() {
        @SerializedName("description")
        var description: String? = null
        @SerializedName("records")
        var recordList: List<Record> = emptyList()

        class Record {
            @SerializedName("name")
            var name: String? = null
            @SerializedName("expire_date")
            var expireDate: String? = null
            @SerializedName("time_left")
            var timeLeft: Long = 0
        }
    }

    class LoginResponse : SimpleHttp.Response() {
        @SerializedName("uid")
        var uid: String? = null

        @SerializedName("token")
        var token: String? = null

        @SerializedName("encrypt")
        var encrypt: String? = null

        @SerializedName("register_time")
        var registerTime: String? = null

        @SerializedName("is_new_user")
        var isNewUser: Boolean = false
    }

    class UnreadCountResponse : SimpleHttp.Response() {
        @SerializedName("unread_count")
        var unreadCount: Int = 0
    }

    class LiveSetting : SimpleHttp.Response() {
        @SerializedName("yunxin_app_key")
        var yunxinAppKey: String? = null
    }

    private class AbTestHit : SimpleHttp.Response() {
        @SerializedName("hit")
        var hit: Int = 2
    }

    private class AuthToken : SimpleHttp.Response() {
        @SerializedName("token")
        var token: String? = null
    }

    private class CountryCodesRequest(url: String) : SimpleHttp.GetRequest<List<CodeNameItem>>(url)
    class CloudPcLockStatus : SimpleHttp.Response() {
        /** Non-zero: the high-performance cloud PC is unlocked. */
        @SerializedName("lock_status")
        var lockStatus: Int = 0
    }

    class NameCheck : SimpleHttp.Response() {
        @SerializedName("can_sign")
        var canSign: Boolean = false
    }

    private class VipDailyStatusRequest(url: String) : SimpleHttp.GetRequest<VipDailyStatus>(url)
    private class CloudPcLockStatusRequest(url: String) : SimpleHttp.GetRequest<CloudPcLockStatus>(url)
    private class NameCheckRequest(url: String) : SimpleHttp.GetRequest<NameCheck>(url)
    private class JsonRequest(url: String) : SimpleHttp.GetRequest<String>(url)
    private class LiveSettingRequest(url: String) : SimpleHttp.GetRequest<LiveSetting>(url)
    private class AbTestHitRequest(url: String) : SimpleHttp.GetRequest<AbTestHit>(url)
    private class AuthTokenRequest(url: String) : SimpleHttp.GetRequest<AuthToken>(url)
    private class UnreadCountRequest(url: String) : SimpleHttp.GetRequest<UnreadCountResponse>(url)
    private class ReadPushNotifyRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)
    private class DeletePushNotifyRequest(url: String) : SimpleHttp.DeleteRequest<SimpleHttp.Response>(url)
    private class SmsCodeRequest(url: String) : SimpleHttp.PostRequest<SmsCodeResponse>(url)
    private class SmsVerifyRequest(url: String) : SimpleHttp.PostRequest<SmsVerifyResponse>(url)
    private class PcFreeTimeLeftRequest(url: String) : SimpleHttp.GetRequest<PcFreeTimeLeft>(url)
    private class DailyCardsRequest(url: String) : SimpleHttp.GetRequest<List<VipDailyCard>>(url)
    private class DailyCardDatesRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)
    private class RegisterCheckRequest(url: String) : SimpleHttp.PostRequest<RegisterCheckResponse>(url)
    private class PwdInfoRequest(url: String) : SimpleHttp.GetRequest<UserPwdResponse>(url)
    private class LoginRequest(url: String) : SimpleHttp.PostRequest<LoginResponse>(url)
    private class UserInfoRequest(url: String) : SimpleHttp.GetRequest<UserInfoResponse>(url)
    private class LogoutRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)
    private class ContactsInfoRequest(url: String) : SimpleHttp.PostRequest<String>(url)
    private class GamesPlayingRequest(url: String) : SimpleHttp.GetRequest<String>(url)
    private class StartGameVipRequest(url: String) : SimpleHttp.GetRequest<StartGameVipConfig>(url)
    private class WechatBindRewardRequest(url: String) : SimpleHttp.GetRequest<WechatBindRewardResp>(url)

    /** Asks the server to send an SMS code to the phone; the callback gets the code when the answer carries it, else "". */
    fun getSmsCode(
        ctCode: String, phone: String, yidunTicket: String?,
        success: SimpleHttp.ResponseCallback<String>, error: SimpleHttp.ErrorCallback?
    ) {
        SmsCodeRequest(ApiUrls.buildUrl("/api/v1/sms-codes"))
            .putParam("ct_code", ctCode)
            .putParam("phone", phone)
            .putParam("validate", yidunTicket)
            .setSuccessCallback { success.onSuccess(it.smsCode ?: "") }
            .setErrorCallback(error)
            .send()
    }

    /** Checks the SMS code sent to the phone (set-password page); the callback gets the page the server redirects to, or "". */
    fun verifySmsCode(
        ctCode: String, phone: String, smsCode: String,
        success: SimpleHttp.ResponseCallback<String>, error: SimpleHttp.ErrorCallback?
    ) {
        SmsVerifyRequest(ApiUrls.buildUrl("/api/v1/sms-codes/verify"))
            .putParam("ct_code", ctCode)
            .putParam("phone", phone)
            .putParam("sms_code", smsCode)
            .setSuccessCallback { success.onSuccess(it.redirectUrl ?: "") }
            .setErrorCallback(error)
            .send()
    }

    /** The user's PC free time left (Mine tab); failures are only logged. */
    fun fetchPcFreeTimeLeft(success: SimpleHttp.ResponseCallback<PcFreeTimeLeft>) {
        PcFreeTimeLeftRequest(ApiUrls.buildUrl("/api/v2/users/@me/pc-free-time"))
            .setSuccessCallback(success)
            .setErrorCallback { code, msg -> Logger.warn(TAG, "fetch pc free time fail, $code, $msg") }
            .send()
    }

    /** The days the user's VIP daily cards are set for. */
    fun queryDailyCardList(success: SimpleHttp.ResponseCallback<List<VipDailyCard>>, error: SimpleHttp.ErrorCallback?) {
        DailyCardsRequest(ApiUrls.buildUrl("/api/v2/vip-daily-cards"))
            .setSuccessCallback(success)
            .setErrorCallback(error)
            .send()
    }

    /** Sets the days (yyyy-MM-dd) of the daily card waiting for them. */
    fun submitDailyCardDates(
        rewardId: String, dates: List<Date>,
        success: SimpleHttp.ResponseCallback<SimpleHttp.Response>, error: SimpleHttp.ErrorCallback?
    ) {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        DailyCardDatesRequest(ApiUrls.buildUrl("/api/v2/vip-daily-cards"))
            .putParam("reward_id", rewardId)
            .putParam("dates", dates.sorted().map { format.format(it) })
            .setSuccessCallback(success)
            .setErrorCallback(error)
            .send()
    }

    /** The calling codes a phone can sign in with. */
    fun fetchCountryCodes(success: SimpleHttp.ResponseCallback<List<CodeNameItem>>) {
        CountryCodesRequest(ApiUrls.buildUrl("/api/v1/country-codes"))
            .setSuccessCallback(success)
            .setErrorCallback { code, msg -> Logger.warn(TAG, "fetch country codes fail, $code, $msg") }
            .send()
    }

    fun checkRegister(
        ctCode: String, phone: String, anticheatData: String?,
        success: SimpleHttp.ResponseCallback<RegisterCheckResponse>, error: SimpleHttp.ErrorCallback?
    ) {
        RegisterCheckRequest(ApiUrls.buildUrl("/api/v1/register-check"))
            .putParam("ct_code", ctCode)
            .putParam("phone", phone)
            .putParam("anticheat_data", anticheatData)
            .setSuccessCallback(success)
            .setErrorCallback(error)
            .send()
    }

    /** Whether the phone has an account and a password, with the salt, key and IV a password sign-in needs. */
    fun queryUserPwd(
        ctCode: String, phone: String,
        success: SimpleHttp.ResponseCallback<UserPwdResponse>, error: SimpleHttp.ErrorCallback?
    ) {
        PwdInfoRequest(ApiUrls.buildUrl("/api/v1/pwd-info"))
            .putParam("ct_code", ctCode)
            .putParam("phone", phone)
            .setSuccessCallback(success)
            .setErrorCallback(error)
            .send()
    }

    /** Signs in with an SMS code; the callback gets the new token. */
    fun loginBySms(
        ctCode: String, phone: String, smsCode: String, yidunTicket: String?,
        success: SimpleHttp.ResponseCallback<String>, error: SimpleHttp.ErrorCallback?
    ) {
        login(LoginRequest(ApiUrls.buildUrl("/api/v1/login/sms"))
            .putParam("ct_code", ctCode)
            .putParam("phone", phone)
            .putParam("sms_code", smsCode)
            .putParam("validate", yidunTicket), phone, success, error)
    }

    /** Signs in with the encrypted password (see PasswordLoginFragment); the callback gets the new token. */
    fun loginWithPassword(
        ctCode: String, phone: String, password: String, captchaValidate: String?,
        success: SimpleHttp.ResponseCallback<String>, error: SimpleHttp.ErrorCallback?
    ) {
        login(LoginRequest(ApiUrls.buildUrl("/api/v1/login/password"))
            .putParam("ct_code", ctCode)
            .putParam("phone", phone)
            .putParam("password", password)
            .putParam("validate", captchaValidate), phone, success, error)
    }

    /** Signs in with a WeChat / QQ credential; error 4100 means it is bound to no phone yet. */
    fun loginByAccount(
        way: ThirdPartyLoginWay,
        success: SimpleHttp.ResponseCallback<String>, error: SimpleHttp.ErrorCallback?
    ) {
        login(LoginRequest(ApiUrls.buildUrl("/api/v1/login/third-party"))
            .putParam("platform", way.platform)
            .putParam("auth_type", way.authType)
            .putParam("data", way.data), null, success, error)
    }

    /** Binds the WeChat / QQ credential to the phone that the SMS code proves, and signs in. */
    fun bindAndLoginBySms(
        ctCode: String, phone: String, smsCode: String, yidunTicket: String?, way: ThirdPartyLoginWay,
        success: SimpleHttp.ResponseCallback<String>, error: SimpleHttp.ErrorCallback?
    ) {
        login(LoginRequest(ApiUrls.buildUrl("/api/v1/login/third-party/bind"))
            .putParam("ct_code", ctCode)
            .putParam("phone", phone)
            .putParam("sms_code", smsCode)
            .putParam("validate", yidunTicket)
            .putParam("platform", way.platform)
            .putParam("auth_type", way.authType)
            .putParam("data", way.data), phone, success, error)
    }

    /** Signs in with the quick-login SDK's token for this phone's number; the callback gets the number. */
    fun loginByYidunToken(
        ydToken: String, accessCode: String,
        success: SimpleHttp.ResponseCallback<String>, error: SimpleHttp.ErrorCallback?
    ) {
        login(LoginRequest(ApiUrls.buildUrl("/api/v1/login/one-pass"))
            .putParam("token", ydToken)
            .putParam("access_code", accessCode), null, success, error)
    }

    /** Saves the answer's session in LoginStore, and the phone as the last one signed in with. */
    private fun login(
        request: SimpleHttp.Request<LoginResponse>, phone: String?,
        success: SimpleHttp.ResponseCallback<String>, error: SimpleHttp.ErrorCallback?
    ) {
        request.setSuccessCallback {
            Logger.info(TAG, "login success, uid ${it.uid}, new user ${it.isNewUser}")
            LoginStore.getInstance().saveLoginInfo(Bundle().apply {
                putString("UID", it.uid)
                putString("TOKEN", it.token)
                putString("Full_Encrypt", it.encrypt)
                putString("REGISTER_TIME", it.registerTime)
            })
            if (!phone.isNullOrEmpty()) {
                LoginStore.getInstance().putString("Last_Login_Mobile", phone)
            }
            success.onSuccess(it.token ?: "")
        }.setErrorCallback(error).send()
    }

    fun fetchUserInfo(success: SimpleHttp.ResponseCallback<UserInfoResponse>?, error: SimpleHttp.ErrorCallback?) {
        UserInfoRequest(ApiUrls.buildUrl("/api/v2/users/@me"))
            .setSuccessCallback { success?.onSuccess(it) }
            .setErrorCallback(error)
            .send()
    }

    fun signOut(success: SimpleHttp.ResponseCallback<SimpleHttp.Response>, error: SimpleHttp.ErrorCallback?) {
        LogoutRequest(ApiUrls.buildUrl("/api/v2/logout"))
            .setSuccessCallback(success)
            .setErrorCallback(error)
            .send()
    }

    /** The user's switches (private chat, ...) as the JSON object the server answers. */
    fun fetchSwitches(callback: ThreadPool.Callback<JSONObject>) {
        fetchJson(ApiUrls.buildUrl("/api/v2/users/@me/switches"), callback)
    }

    /** The user's config values of these keys; keys the user has no value for are left out. */
    fun fetchUserConfig(keys: Set<AccountKey>, callback: ThreadPool.Callback<JSONObject>) {
        fetchJson(ApiUrls.buildUrl("/api/v2/users/@me/config?keys=%s", keys.joinToString(",") { it.name }), callback)
    }

    private fun fetchJson(url: String, callback: ThreadPool.Callback<JSONObject>) {
        JsonRequest(url)
            .setSuccessCallback { callback.onResult(JSONObject(it)) }
            .setErrorCallback { code, msg -> Logger.warn(TAG, "$url fail, $code, $msg") }
            .send()
    }

    /** The new-user bonus A/B group: 0 control, 1 test, 2 not a new user. */
    fun fetchAbTestHit(success: SimpleHttp.ResponseCallback<Int>) {
        AbTestHitRequest(ApiUrls.buildUrl("/api/v2/users/@me/ab-test-hit"))
            .setSuccessCallback { success.onSuccess(it.hit) }
            .setErrorCallback { code, msg -> Logger.warn(TAG, "fetch ab test hit fail, $code, $msg") }
            .send()
    }

    fun fetchLiveSetting(success: SimpleHttp.ResponseCallback<LiveSetting>) {
        LiveSettingRequest(ApiUrls.buildUrl("/api/v2/live-setting"))
            .setSuccessCallback(success)
            .setErrorCallback { code, msg -> Logger.warn(TAG, "fetch live setting fail, $code, $msg") }
            .send()
    }

    /** A one-time token that signs the user in on the app's web pages. */
    fun fetchAuthToken(success: SimpleHttp.ResponseCallback<String>, error: SimpleHttp.ErrorCallback?) {
        AuthTokenRequest(ApiUrls.buildUrl("/api/v2/auth-token"))
            .setSuccessCallback { success.onSuccess(it.token ?: "") }
            .setErrorCallback(error)
            .send()
    }

    fun fetchVipDailyStatus(success: SimpleHttp.ResponseCallback<VipDailyStatus>, error: SimpleHttp.ErrorCallback?) {
        VipDailyStatusRequest(ApiUrls.buildUrl("/api/v2/vip-daily-status"))
            .setSuccessCallback(success)
            .setErrorCallback(error)
            .send()
    }

    fun fetchCloudPcLockStatus(key: String, success: SimpleHttp.ResponseCallback<CloudPcLockStatus>) {
        CloudPcLockStatusRequest(ApiUrls.buildUrl("/api/v2/user-lock-status/%s", key))
            .setSuccessCallback(success)
            .setErrorCallback { code, msg -> Logger.warn(TAG, "fetch $key fail, $code, $msg") }
            .send()
    }

    /** Whether the nickname is free for this user to take. */
    fun checkNameAvailable(name: String, success: SimpleHttp.ResponseCallback<NameCheck>, error: SimpleHttp.ErrorCallback?) {
        NameCheckRequest(ApiUrls.buildUrl("/api/v2/nickname-check"))
            .putParam("nickname", name)
            .setSuccessCallback(success)
            .setErrorCallback(error)
            .send()
    }

    /** The message centre's unread count. */
    fun fetchUnreadCount(success: SimpleHttp.ResponseCallback<UnreadCountResponse>) {
        UnreadCountRequest(ApiUrls.buildUrl("/api/v2/push_msgs/unread"))
            .setSuccessCallback(success)
            .setErrorCallback { code, msg -> Logger.warn(TAG, "fetch unread count fail, $code, $msg") }
            .send()
    }

    /** Brings the message centre's unread count up to date (UnreadBadgeService keeps it). */
    fun requestSync() {
        fetchUnreadCount {
            ServiceLocator.getService("account", UnreadBadgeService::class.java).setUnreadCount(it.unreadCount)
        }
    }

    /** Marks one message read, or all of them without an id. */
    fun readPushNotify(msgId: String? = null) {
        ReadPushNotifyRequest(ApiUrls.buildUrl("/api/v2/push_msgs"))
            .putParam("id_arr", msgId?.let { listOf(it) })
            .setErrorCallback { code, msg -> Logger.warn(TAG, "read push notify fail, $code, $msg") }
            .send()
    }

    fun deletePushNotify(msgId: String) {
        DeletePushNotifyRequest(ApiUrls.buildUrl("/api/v2/push_msgs/%s", msgId))
            .setErrorCallback { code, msg -> Logger.warn(TAG, "delete push notify fail, $code, $msg") }
            .send()
    }

    /** The contacts of these users, by user id or IM id, in one request. */
    fun fetchContactsInfo(userIds: List<String>, yunxinIds: List<String>, success: SimpleHttp.ResponseCallback<List<Contact>>, error: SimpleHttp.ErrorCallback?) {
        ContactsInfoRequest(ApiUrls.buildUrl("/api/v2/users/contacts"))
            .putParam("user_ids", userIds)
            .putParam("yunxin_ids", yunxinIds)
            .setStringCallback {
                val array = JSONObject(it).optJSONArray("users")
                val contacts = ArrayList<Contact>()
                for (i in 0 until (array?.length() ?: 0)) {
                    val item = array!!.getJSONObject(i)
                    contacts.add(Contact().also { contact ->
                        contact.userId = item.optString("user_id")
                        contact.yunxinId = item.optString("yunxin_accid")
                        contact.nickName = item.optString("nickname")
                        contact.avatar = item.optString("avatar")
                        contact.avatarFrame = item.optString("avatar_frame_url")
                        contact.relation = item.optInt("user_rel", 4)
                        contact.setColorString(item.optString("nickname_color"))
                    })
                }
                success.onSuccess(contacts)
            }
            .setErrorCallback(error)
            .send()
    }

    /** Asks for the user's running game sessions on that platform ("pc" or "mobile"); only logged. */
    fun fetchDeviceStatus(platform: String) {
        GamesPlayingRequest(ApiUrls.buildUrl("/api/v2/users/@me/games-playing?platform=%s", platform))
            .setStringCallback { Logger.info(TAG, "$platform games playing: $it") }
            .setErrorCallback { code, msg -> Logger.warn(TAG, "fetch $platform status fail, $code, $msg") }
            .send()
    }

    /** Checks the stored session at start: a session the server no longer knows (401) is ended here. */
    fun requestAccountStatus() {
        UserInfoRequest(ApiUrls.buildUrl("/api/v2/users/@me"))
            .setErrorCallback { code, msg ->
                Logger.warn(TAG, "account status, $code, $msg")
                if (code == 401) {
                    ServiceLocator.getService(UserInfoService::class.java).refreshUser()
                }
            }
            .send()
    }

    fun fetchStartGameVip(success: SimpleHttp.ResponseCallback<StartGameVipConfig>, error: SimpleHttp.ErrorCallback?) {
        StartGameVipRequest(ApiUrls.buildUrl("/api/v2/start-game-vip-config"))
            .setSuccessCallback(success)
            .setErrorCallback(error)
            .send()
    }

    fun fetchWechatBindReward(success: SimpleHttp.ResponseCallback<WechatBindRewardResp>) {
        WechatBindRewardRequest(ApiUrls.buildUrl("/api/v2/wechat-bind-reward"))
            .setSuccessCallback(success)
            .setErrorCallback { code, msg -> Logger.warn(TAG, "fetch wechat bind reward fail, $code, $msg") }
            .send()
    }

    /** The user's invite code, which an invite page's link carries; a failure is only logged. */
    fun requestInviteCode(success: SimpleHttp.ResponseCallback<String>) {
        object : SimpleHttp.GetRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/invite/code")) {}
            .setStringCallback { data -> success.onSuccess(JSONObject(data).optString("code")) }
            .setErrorCallback { code, msg -> Logger.warn(TAG, "request invite code fail, $code, $msg") }
            .send()
    }

    companion object {
        private const val TAG = "AccountHttpService"
    }
}
