/*
 * Calls the follow endpoints of the HTTP API to follow and unfollow a user, page through the
 * current user's followers and mutual followers, and search followers by nickname. Between
 * onPageShow and onPageHide it also listens for follow pushes. It stores the pushed fan total in
 * the account store and the pushed relation on the local contact. Listener changes and
 * follower-list results are posted to the main handler. The request classes send the calls and
 * report back through success, string and error callbacks.
 */
package com.netease.android.cloudgame.plugin.account

import android.net.Uri
import android.text.TextUtils
import com.netease.android.cloudgame.api.account.data.MutualFollower
import com.netease.android.cloudgame.api.push.data.ResponseUserFollow
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import app.contract.ContactApi
import app.social.FollowApi
import app.contract.PageCallback
import app.contract.UserInfoService
import app.contract.DataListener
import logging.Logger
import app.res2.ServiceLocator
import app.toast.ToastUtils
import org.json.JSONObject

class FollowService : PageCallback, DataListener, FollowApi {
    private val logTag = "FollowService"
    /**
     * Loaded from FANS_COUNT in onPageShow and only logged in this class.
     */
    private var fansCount = 0
    /**
     * Page size for getContacts and searchContacts; getMutualFollowers uses the caller's perPage
     * instead.
     */
    private val pageSize = 20

    override fun onRegister() {
        AccountPlugin.getInstance().registerAccountCallback(this, true)
    }

    override fun onUnregister() {
        AccountPlugin.getInstance().removeLoginListener(this)
    }

    /**
     * Runs on the main handler, so the count is read before the push listener is added, in posting
     * order with the removal from onPageHide.
     */
    override fun onPageShow() {
        CGApp.getHandler().post {
            fansCount = ServiceLocator.getService(UserInfoService::class.java).loadAccountInt(AccountKey.FANS_COUNT, 0)
            Logger.info(logTag, "db open, fans count " + fansCount)
            ServiceLocator.getService("push", IUIPushService::class.java).addListener(this)
        }
    }

    override fun onPageHide() {
        CGApp.getHandler().post {
            ServiceLocator.getService("push", IUIPushService::class.java).removeListener(this)
        }
    }

    /**
     * For example, page 1 and perPage 50 request .../mutual_followers?page=1&per_page=50.
     */
    override fun getMutualFollowers(page: Int, perPage: Int,
                                    callback: SimpleHttp.ResponseCallback<List<MutualFollower>>?,
                                    errorCallback: SimpleHttp.ErrorCallback?) {
        val url = ApiUrls.buildUrl("/api/v2/users/@me/mutual_followers?page=%d&per_page=%d", page, perPage)
        MutualFollowersRequest(url)
                .setSuccessCallback {
                    callback?.onSuccess(it)
                }
                .setErrorCallback { errorCode, errorMsg ->
                    Logger.warn(logTag, "errCode $errorCode, errMsg $errorMsg")
                    // Without an error callback the server message is shown as a toast; with one,
                    // only the caller gets it.
                    if (errorCallback == null) {
                        ToastUtils.showToastText(errorMsg)
                    } else {
                        errorCallback.onError(errorCode, errorMsg)
                    }
                }
                .send()
    }

    /**
     * Only ResponseUserFollow data is handled; anything else is just logged. The pushed total
     * overwrites FANS_COUNT, and a contact AccountContactService already holds for that user gets
     * the pushed relation and is saved.
     */
    override fun onDataUpdate(data: Any?, from: String?) {
        Logger.info(logTag, "push msg " + from)
        if (data != null && data is ResponseUserFollow) {
            Logger.info(logTag, "total fans: " + data.totalFans + ", new fans: " + data.userId)
            ServiceLocator.getService(UserInfoService::class.java).saveAccountInt(AccountKey.FANS_COUNT, data.totalFans)
            //更新关注关系
            val contact = ServiceLocator.getService("account", AccountContactService::class.java)
                    .findContactByUserId(data.userId, false)
            contact?.run {
                this.relation = data.relation
                ServiceLocator.getService("account", AccountContactService::class.java)
                        .saveContact(contact, false)
            }
        }
    }

    /**
     * An empty userId returns at once without calling back. Failures are only logged, so callback
     * runs on success only.
     */
    override fun follow(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        if (TextUtils.isEmpty(userId)) {
            return
        }
        val url = ApiUrls.buildUrl("/api/v2/follows")
        FollowRequest(url)
                .putParam("follow_user_id", userId)
                .setSuccessCallback { response ->
                    callback?.onSuccess(response)
                    // After the caller's callback, the detailed contact for this user is looked up
                    // again with the flag true.
                    ServiceLocator.getService("account", ContactApi::class.java)
                            .findDetailedContactByUserId(userId, true)
                }
                .setErrorCallback { errorCode, errorMsg ->
                    Logger.warn(logTag, "errCode $errorCode, errMsg $errorMsg")
                }
                .send()
    }

    /**
     * The page size is fixed at 20 and the timeout at 15000 ms.
     */
    override fun getContacts(page: Int, callback: SimpleHttp.ResponseCallback<List<Contact>>?,
                             errorCallback: SimpleHttp.ErrorCallback?) {
        val url = ApiUrls.buildUrl("/api/v2/users/@me/followers?page=%d&per_page=%d", page, pageSize)
        val request = FollowersRequest(url)
        request.setTimeout(15000)
        // The body is parsed here: if it is not JSON or lacks the followers array, the exception
        // is logged and neither callback runs.
        request.setStringCallback {
            try {
                val json = JSONObject(it)
                val count = json.optInt("total")
                val array = json.optJSONArray("followers")
                val followers = ArrayList<Contact>()
                for (i in 0 until array.length()) {
                    // Each array element must be a JSON object; otherwise the cast throws and the
                    // catch below drops the whole page.
                    val item = array[i] as JSONObject
                    val contact = Contact()
                    contact.userId = item.optString("user_id")
                    // yunxinId takes the same user_id value.
                    contact.yunxinId = item.optString("user_id")
                    contact.nickName = item.optString("nickname")
                    contact.avatar = item.optString("avatar")
                    contact.avatarFrame = item.optString("avatar_frame_url")
                    // A follower without user_rel gets relation 4.
                    contact.relation = item.optInt("user_rel", 4)
                    contact.setColorString(item.optString("nickname_color"))
                    followers.add(contact)
                }
                Logger.info(logTag, "pull fans list, size: " + followers.size + ", total: " + count)
                // Success reaches the caller on the main handler; total is only logged.
                CGApp.getHandler().post {
                    callback?.onSuccess(followers)
                }
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }
        request.setErrorCallback { errorCode, errorMsg ->
            Logger.warn(logTag, "code $errorCode, msg $errorMsg")
            // Without an error callback a failure is only logged.
            if (errorCallback != null)
                errorCallback.onError(errorCode, errorMsg)
        }
        request.send()
    }


    /**
     * Follows the same flow as follow against the same path: empty ids return silently, failures
     * are only logged, and success looks up the detailed contact again.
     */
    override fun unFollow(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        if (TextUtils.isEmpty(userId)) {
            return
        }
        val url = ApiUrls.buildUrl("/api/v2/follows")
        UnfollowRequest(url)
                .putParam("follow_user_id", userId)
                .setSuccessCallback { response ->
                    callback?.onSuccess(response)
                    ServiceLocator.getService("account", ContactApi::class.java)
                            .findDetailedContactByUserId(userId, true)
                }
                .setErrorCallback { errorCode, errorMsg ->
                    Logger.warn(logTag, "errCode $errorCode, errMsg $errorMsg")
                }
                .send()
    }

    override fun searchContacts(name: String, page: Int, callback: SimpleHttp.ResponseCallback<List<Contact>>?, errorCallback: SimpleHttp.ErrorCallback?) {
        // Here page and page size are path segments rather than query parameters; the typed name is escaped for the query.
        var url = ApiUrls.buildUrl("/api/v2/search_user_followers/%d/%d?nickname=%s", page, pageSize, Uri.encode(name))
        // For example, page 2 and name "a b" give .../search_user_followers/2/20?nickname=a%20b.
        val request = SearchFollowersRequest(url)
        request.setTimeout(15000)
        // Parsed exactly as in getContacts: same fields, relation 4 by default, success posted to
        // the main handler, and parse errors logged without calling back.
        request.setStringCallback {
            try {
                val json = JSONObject(it)
                val count = json.optInt("total")
                val array = json.optJSONArray("followers")
                val followers = ArrayList<Contact>()
                var i = 0
                while (i < array.length()) {
                    val item = array.get(i) as JSONObject
                    val contact = Contact()
                    contact.userId = item.optString("user_id")
                    contact.yunxinId = item.optString("user_id")
                    contact.nickName = item.optString("nickname")
                    contact.avatar = item.optString("avatar")
                    contact.avatarFrame = item.optString("avatar_frame_url")
                    contact.relation = item.optInt("user_rel", 4)
                    contact.setColorString(item.optString("nickname_color"))
                    followers.add(contact)
                    i++
                }
                Logger.info(logTag, "pull fans list, size: " + followers.size + ", total: " + count)
                CGApp.getHandler().post {
                    callback?.onSuccess(followers)
                }
            } catch (e: Exception) {
                Logger.error(logTag, e)
            }
        }
        request.setErrorCallback { errorCode, errorMsg ->
            Logger.warn(logTag, "code $errorCode, msg $errorMsg")
            // Without an error callback a failure is only logged.
            if (errorCallback != null)
                errorCallback.onError(errorCode, errorMsg)
        }
        request.send()
    }
}
