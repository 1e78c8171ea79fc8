/*
 * Caches group info per tid as observable values that views subscribe to, batches the fetches, and
 * offers HTTP calls for group members, blacklists and mutes. A view bound through watchGroupInfo
 * calls refreshGroupInfo, which puts the tid into one of two pending sets. A delayed handler
 * message later fetches that whole set in one request and pushes the results into the same
 * ObservableValue the view observes. The pending, in-flight and black tid sets are synchronized
 * because requests can arrive from any thread, while view bookkeeping is moved to the main looper.
 * onPageHide drops all cached and queued state.
 */
package com.netease.android.cloudgame.plugin.livechat

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.netease.android.cloudgame.api.livechat.data.GroupBlackListResp
import com.netease.android.cloudgame.api.livechat.data.GroupMemberInfo
import com.netease.android.cloudgame.api.livechat.data.GroupMemberList
import com.netease.android.cloudgame.api.livechat.data.GroupMuteMembersResp
import com.netease.android.cloudgame.api.push.data.ResponseGroupChatSwitch
import livechat.LiveChatDataService
import app.contract.ObservableValue
import app.contract.PageCallback
import app.contract.UserInfoService
import app.contract.ViewStateUpdater
import logging.Logger
import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.LiveChatInfo
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.dialog.InviteFriendListDialog
import com.netease.android.cloudgame.plugin.livechat.dialog.InviteGroupListDialog
import com.netease.android.cloudgame.utils.sizeOrZero
import livechat.LiveChatGroupService
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

class LiveGroupServiceImpl : LiveChatDataService, PageCallback {
    private val TAG = "LiveGroupService"

    /**
     * The message codes choose which pending set a handler message drains: user loads fire 150 ms
     * after the last request, and other loads fire after 1500 ms.
     */
    private val MSG_USER_LOAD = 257
    private val MSG_OTHER_LOAD = 258
    /**
     * Five minutes, or 300000 ms; refreshGroupInfo refetches an initialized entry only when its
     * timestamp differs from now by more than this.
     */
    private val CACHE_EXPIRE_MS = 1000 * 60 * 5
    /**
     * Tids waiting for the user-priority batch. Both request methods skip a tid already present in
     * any of the three sets, so a tid is queued in only one set at a time.
     */
    private val userPendingTids = Collections.synchronizedSet(HashSet<String>())
    private val otherPendingTids = Collections.synchronizedSet(HashSet<String>())
    /**
     * Tids whose batch request is in flight. They are added before the pending set is cleared and
     * removed in both the success and failure callbacks, so repeated requests during a fetch are
     * ignored.
     */
    private val loadingTids = Collections.synchronizedSet(HashSet<String>())
    /**
     * One ObservableValue per tid. Entries are updated in place, so observers registered on a
     * placeholder still receive the fetched value.
     */
    private val groupInfoCache = ConcurrentHashMap<String, ObservableValue<GroupInfo>>()
    /**
     * Tids marked through addBlackTid; this is separate from GroupInfo.isBlack, which the
     * GroupChatSwitch event sets.
     */
    private var blackTids = Collections.synchronizedSet(HashSet<String>())

    // Collects the pending tids of one kind and loads their group info in a single request
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper. It copies and then clears the set chosen by msg.what, so tids
        // requested after this point start a new batch. Example: user requests for A at 0 ms and B
        // at 100 ms reschedule the message to 250 ms, and one call then fetches [A, B].
        override fun handleMessage(msg: Message) {
            val userLoad = msg.what == MSG_USER_LOAD
            val set = if (userLoad) userPendingTids else otherPendingTids
            val tids = ArrayList(set)
            // The tids are marked as loading before the set is cleared, so the request methods do
            // not see a tid as neither pending nor loading and queue it a second time.
            loadingTids.addAll(tids)
            set.clear()
            Logger.i(TAG, "load group info list by tids, from user: $userLoad, size: ${tids.sizeOrZero()}")
            // An empty set still logs but sends no request.
            if (tids.isNotEmpty()) {
                ServiceLocator.getService("livechat", LiveChatGroupService::class.java).getGroupInfosByTids(tids, { resp ->
                    loadingTids.removeAll(tids)
                    for (info in resp) {
                        val tid = info.tid ?: continue
                        // Existing entries, including placeholders created by watchGroupInfo, are
                        // updated in place so their observers are notified; responses without a
                        // tid are skipped.
                        if (groupInfoCache.containsKey(tid)) {
                            val cached = groupInfoCache[tid] ?: continue
                            cached.setValue(info, false)
                        } else {
                            groupInfoCache[tid] = ObservableValue(info, false)
                        }
                    }
                }) { code, msg ->
                    loadingTids.removeAll(tids)
                    // Only user-priority failures show a toast, and background failures stay
                    // silent. In both cases the tids have left loadingTids, so they can be
                    // requested again.
                    if (userLoad) {
                        ToastUtils.showIconToast(msg)
                    }
                }
            }
        }
    }

    override fun onRegister() {
        // Registers this as the account callback, and posts event-bus registration to
        // CGApp.getHandler() so the GroupChatSwitch subscriber below is attached from there.
        ServiceLocator.getService(UserInfoService::class.java).registerAccountCallback(this, true)
        CGApp.getHandler().post { registerEventBus() }
    }

    private fun registerEventBus() {
        EventBuses.globalBus.register(this)
    }

    private fun unregisterEventBus() {
        EventBuses.globalBus.unregister(this)
    }

    /**
     * Mirrors onRegister: event-bus removal is posted to CGApp.getHandler(), and this listener is
     * removed from UserInfoService.
     */
    override fun onUnregister() {
        CGApp.getHandler().post { unregisterEventBus() }
        ServiceLocator.getService(UserInfoService::class.java).removeLoginListener(this)
    }

    override fun addBlackTid(tid: String) {
        blackTids.add(tid)
    }

    /**
     * Null or empty tids are ignored. isBlackTid(null) returns false, since addBlackTid only
     * accepts non-null tids.
     */
    override fun removeBlackTid(tid: String?) {
        if (tid.isNullOrEmpty()) {
            return
        }
        blackTids.remove(tid)
    }

    override fun isBlackTid(tid: String?): Boolean {
        return blackTids.contains(tid)
    }

    /**
     * Publishes info for its tid. An existing ObservableValue is updated in place, which keeps its
     * observers; otherwise a new one is created. This passes true as the second argument, where
     * the batch loader passes false.
     */
    override fun cacheGroupInfo(info: GroupInfo) {
        if (groupInfoCache.containsKey(info.tid ?: "")) {
            val observVal = groupInfoCache[info.tid ?: ""]
            observVal?.setValue(info, true)
        } else {
            groupInfoCache[info.tid ?: ""] = ObservableValue(info, true)
        }
    }

    /**
     * Reads only cached data and never starts a fetch; it returns null for a tid with no entry.
     */
    override fun getGroupInfo(tid: String): GroupInfo? {
        return groupInfoCache[tid]?.value
    }

    override fun removeGroup(tid: String) {
        groupInfoCache.remove(tid)
    }

    /**
     * Skips tids that are already pending in either set or in flight, so a tid already queued for
     * a background load is not moved to the faster batch. Each new tid cancels the pending user
     * message and reschedules it 150 ms out, so a burst of requests is fetched in one call once it
     * settles.
     */
    override fun requestUserGroupInfo(tid: String) {
        val needUpdate = !userPendingTids.contains(tid)
                && !otherPendingTids.contains(tid)
                && !loadingTids.contains(tid)
        if (!needUpdate) {
            return
        }
        userPendingTids.add(tid)
        handler.removeMessages(MSG_USER_LOAD)
        handler.sendMessageDelayed(Message.obtain(null, MSG_USER_LOAD), 150)
    }

    /**
     * Uses the same deduplication, with a 1500 ms debounce on its own message code, so background
     * refreshes are batched separately from user loads.
     */
    override fun requestOtherGroupInfo(tid: String) {
        val needUpdate = !userPendingTids.contains(tid)
                && !otherPendingTids.contains(tid)
                && !loadingTids.contains(tid)
        if (!needUpdate) {
            return
        }
        otherPendingTids.add(tid)
        handler.removeMessages(MSG_OTHER_LOAD)
        handler.sendMessageDelayed(Message.obtain(null, MSG_OTHER_LOAD), 1500)
    }

    /**
     * Continuous observation: the listener keeps receiving updates for as long as the view stays
     * attached.
     */
    override fun observeGroupInfo(tid: String, owner: View, listener: ViewStateUpdater<GroupInfo>) {
        watchGroupInfo(tid, owner, false, listener)
    }

    /**
     * A failure is logged and toasted, and then also forwarded to errorCallback if one is given.
     */
    override fun getBlacklist(tid: String, page: Int, size: Int, callback: SimpleHttp.ResponseCallback<List<GroupMemberInfo>>?, errorCallback: SimpleHttp.ErrorCallback?) {
        val url = ApiUrls.buildUrl("/api/v2/group/pull_black?tid=%s&page=%d&per_page=%d", tid, page, size)
        val request = BlacklistRequest(url)
        request.setSuccessCallback { resp ->
            notifyBlacklistSuccess(callback, resp)
        }.setErrorCallback { code, msg ->
            onGetBlacklistFailed(code, msg)
            errorCallback?.onError(code, msg)
        }.send()
    }

    /**
     * Passes only the blacklist field of the response to the caller.
     */
    private fun notifyBlacklistSuccess(callback: SimpleHttp.ResponseCallback<List<GroupMemberInfo>>?, resp: GroupBlackListResp) {
        callback?.onSuccess(resp.blacklist)
    }

    private fun onGetBlacklistFailed(code: Int, msg: String) {
        Logger.w(TAG, "fail to get blacklist, $code, $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * The path puts page and size before tid. Unlike the blacklist and mute lists, a failure goes
     * to errorCallback when one is given and is toasted only when none is given.
     */
    override fun getGroupMemberList(tid: String, page: Int, size: Int, callback: SimpleHttp.ResponseCallback<GroupMemberList>?, errorCallback: SimpleHttp.ErrorCallback?) {
        val url = ApiUrls.buildUrl("/api/v2/group/get_group_member_list/%s/%s?tid=%s", page, size, tid)
        val request = GroupMemberListRequest(url)
        request.setSuccessCallback { list ->
            notifyGroupMemberListSuccess(callback, list)
        }.setErrorCallback { code, msg ->
            onGroupMemberListFailed(errorCallback, code, msg)
        }.send()
    }

    private fun notifyGroupMemberListSuccess(callback: SimpleHttp.ResponseCallback<GroupMemberList>?, resp: GroupMemberList) {
        callback?.onSuccess(resp)
    }

    private fun onGroupMemberListFailed(errorCallback: SimpleHttp.ErrorCallback?, code: Int, msg: String) {
        Logger.w(TAG, "fail to getGroupMemberList, $code, $msg")
        if (errorCallback != null) {
            errorCallback.onError(code, msg)
        } else {
            ToastUtils.showIconToast(msg)
        }
    }

    /**
     * Follows the same flow as getBlacklist: failures are toasted and forwarded, and success
     * passes on muteMemberList.
     */
    override fun getMuteMembers(tid: String, page: Int, size: Int, callback: SimpleHttp.ResponseCallback<List<GroupMemberInfo>>?, errorCallback: SimpleHttp.ErrorCallback?) {
        val url = ApiUrls.buildUrl("/api/v2/group/ban_chat?tid=%s&page=%d&per_page=%d", tid, page, size)
        val request = MuteMembersRequest(url)
        request.setSuccessCallback { resp ->
            notifyMuteMembersSuccess(callback, resp)
        }.setErrorCallback { code, msg ->
            onGetMuteMembersFailed(code, msg)
            errorCallback?.onError(code, msg)
        }.send()
    }

    private fun notifyMuteMembersSuccess(callback: SimpleHttp.ResponseCallback<List<GroupMemberInfo>>?, resp: GroupMuteMembersResp) {
        callback?.onSuccess(resp.muteMemberList)
    }

    private fun onGetMuteMembersFailed(code: Int, msg: String) {
        Logger.w(TAG, "fail to get mute member, $code, $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * Requires a non-null activity, because the !! dereference throws on null; the same applies to
     * showInviteFriendDialog.
     */
    override fun showInviteGroupDialog(activity: Activity?, chatInfo: LiveChatInfo) {
        InviteGroupListDialog(activity!!, chatInfo).show()
    }

    override fun showInviteFriendDialog(activity: Activity?, chatInfo: LiveChatInfo) {
        InviteFriendListDialog(activity!!, chatInfo).show()
    }

    /**
     * Shares the pull_black endpoint with addToBlacklist, where is_pull_black false selects
     * removal. Failures are logged and toasted, and callback is told only of success.
     */
    fun removeFromBlacklist(tid: String, memberUids: List<String>, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        val url = ApiUrls.buildUrl("/api/v2/group/pull_black")
        val request = RemoveBlacklistRequest(url)
        request.putParam("tid", tid).putParam("user_ids", memberUids).putParam("is_pull_black", false)
                .setSuccessCallback { response ->
                    notifyDeleteBlacklistSuccess(callback, response)
                }.setErrorCallback { code, msg ->
                    onDeleteBlacklistFailed(code, msg)
                }.send()
    }

    private fun notifyDeleteBlacklistSuccess(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, response: SimpleHttp.Response) {
        callback?.onSuccess(response)
    }

    private fun onDeleteBlacklistFailed(code: Int, msg: String) {
        Logger.w(TAG, "fail to delete blacklist, $code, $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * is_pull_black true adds the members; otherwise this matches removeFromBlacklist.
     */
    fun addToBlacklist(tid: String, memberUids: List<String>, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        val url = ApiUrls.buildUrl("/api/v2/group/pull_black")
        val request = AddBlacklistRequest(url)
        request.putParam("tid", tid).putParam("user_ids", memberUids).putParam("is_pull_black", true)
                .setSuccessCallback { response ->
                    notifyAddBlacklistSuccess(callback, response)
                }.setErrorCallback { code, msg ->
                    onAddBlacklistFailed(code, msg)
                }.send()
    }

    private fun notifyAddBlacklistSuccess(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, response: SimpleHttp.Response) {
        callback?.onSuccess(response)
    }

    private fun onAddBlacklistFailed(code: Int, msg: String) {
        Logger.w(TAG, "fail to add blacklist, $code, $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * Posts to ban_chat with is_ban_chat true, while removeMuteMembers sends false to the same
     * endpoint. In both, failures are logged and toasted only.
     */
    fun addMuteMembers(tid: String, userIds: List<String>, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        val url = ApiUrls.buildUrl("/api/v2/group/ban_chat")
        val request = AddMuteRequest(url)
        request.putParam("tid", tid).putParam("user_ids", userIds).putParam("is_ban_chat", true)
                .setSuccessCallback { response ->
                    notifyAddMuteSuccess(callback, response)
                }.setErrorCallback { code, msg ->
                    onAddMuteFailed(code, msg)
                }.send()
    }

    private fun notifyAddMuteSuccess(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, response: SimpleHttp.Response) {
        callback?.onSuccess(response)
    }

    private fun onAddMuteFailed(code: Int, msg: String) {
        Logger.w(TAG, "fail to add mute member, $code, $msg")
        ToastUtils.showIconToast(msg)
    }

    fun removeMuteMembers(tid: String, userIds: List<String>, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        val url = ApiUrls.buildUrl("/api/v2/group/ban_chat")
        val request = RemoveMuteRequest(url)
        request.putParam("tid", tid).putParam("user_ids", userIds).putParam("is_ban_chat", false)
                .setSuccessCallback { response ->
                    notifyDeleteMuteSuccess(callback, response)
                }.setErrorCallback { code, msg ->
                    onDeleteMuteFailed(code, msg)
                }.send()
    }

    private fun notifyDeleteMuteSuccess(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, response: SimpleHttp.Response) {
        callback?.onSuccess(response)
    }

    private fun onDeleteMuteFailed(code: Int, msg: String) {
        Logger.w(TAG, "fail to delete mute member, $code, $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * No error callback is set on this request, so callback runs only when the search succeeds.
     */
    fun searchGroupMembers(tid: String, nickname: String, callback: SimpleHttp.ResponseCallback<List<GroupMemberInfo>>?) {
        val url = ApiUrls.buildUrl("/api/v2/group/search_group_member?tid=%s&nickname=%s", tid, nickname)
        val request = SearchMembersRequest(url)
        request.setSuccessCallback { list ->
            notifySearchMembersSuccess(callback, list)
        }.send()
    }

    private fun notifySearchMembersSuccess(callback: SimpleHttp.ResponseCallback<List<GroupMemberInfo>>?, resp: List<GroupMemberInfo>) {
        callback?.onSuccess(resp)
    }

    /**
     * Applies a chat-switch push to a cached group only. isBlack becomes the inverse of isOn, and
     * a missing isOn counts as off, which makes isBlack true. The same object is then republished
     * through cacheGroupInfo so its observers are notified, and groups not in the cache are
     * ignored.
     */
    @Subscribe("GroupChatSwitch")
    fun on(rgcs: ResponseGroupChatSwitch) {
        Logger.d(TAG, "onReponseGroupChatSwitch, ${rgcs.tid} isOn: ${rgcs.isOn}")
        val info = getGroupInfo(rgcs.tid ?: "")
        info?.let {
            val black = !(rgcs.isOn ?: false)
            info.isBlack = black
            cacheGroupInfo(info)
        }
    }

    override fun onPageHide() {
        // Cancels both queued batch messages, then drops the pending tids, cached group info and
        // black tids.
        handler.removeCallbacksAndMessages(null)
        userPendingTids.clear()
        otherPendingTids.clear()
        groupInfoCache.clear()
        blackTids.clear()
    }

    /**
     * Binds listener to view for tid. The view tag holds the listener strongly, while the
     * observable sets hold only a WeakReference, so the binding lasts as long as the view keeps
     * the tag. Rebinding a reused view first removes its previous listener.
     */
    fun watchGroupInfo(tid: String, view: View, onceUntilInit: Boolean, listener: ViewStateUpdater<GroupInfo>) {
        // View and listener bookkeeping runs only on the main looper; calls from other threads are
        // re-sent through CGApp.getHandler() and this call returns.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            CGApp.getHandler().post {
                relaunchWatchGroupInfo(tid, view, onceUntilInit, listener)
            }
            return
        }
        val listenerRef = WeakReference(listener)
        // Detach the updater that was previously bound to this view
        val old = view.getTag(R.id.live_view_group_info)
        (old as? ViewStateUpdater<*>)?.attachListener?.let {
            // Running the old detach hook first removes the old listener from its tid's observers,
            // and only then is its attach listener removed.
            it.onViewDetachedFromWindow(view)
            view.removeOnAttachStateChangeListener(it)
        }
        listener.attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Creates an uninitialized placeholder when nothing is cached, so the listener has
                // a value to wait on and a later batch result updates it in place.
                var observVal = groupInfoCache[tid]
                if (observVal == null) {
                    observVal = ObservableValue()
                    groupInfoCache[tid] = observVal
                }
                // Once mode delivers a single value, either immediately if the entry is
                // initialized or later through pendingObservers. It then removes this attach
                // listener, so later attaches do nothing.
                if (onceUntilInit) {
                    if (observVal.initialized) {
                        listener.onUpdate(true, observVal.value)
                    } else {
                        observVal.pendingObservers.add(listenerRef)
                    }
                    onViewDetachedFromWindow(view)
                    view.removeOnAttachStateChangeListener(this)
                } else {
                    // Continuous mode delivers the current value if there is one, and stays in
                    // observers until the view detaches.
                    if (observVal.initialized) {
                        listener.onUpdate(true, observVal.value)
                    }
                    observVal.observers.add(listenerRef)
                }
                // Fetches when the entry is uncached, uninitialized or stale; a new placeholder
                // queues a 150 ms user load.
                refreshGroupInfo(tid)
            }

            override fun onViewDetachedFromWindow(v: View) {
                groupInfoCache[tid]?.observers?.remove(listenerRef)
            }
        }
        view.addOnAttachStateChangeListener(listener.attachListener)
        view.setTag(R.id.live_view_group_info, listener)
        // A view that is already attached gets no attach callback for its current attachment, so
        // the callback is invoked by hand.
        if (view.isAttachedToWindow) {
            listener.attachListener?.onViewAttachedToWindow(view)
        }
    }

    private fun relaunchWatchGroupInfo(tid: String, v: View, onceUntilInit: Boolean, listener: ViewStateUpdater<GroupInfo>) {
        watchGroupInfo(tid, v, onceUntilInit, listener)
    }

    /**
     * Returns false for an uncached tid as well as for a deleted group or a group the user is not
     * in.
     */
    override fun isGroupAvailable(tid: String): Boolean {
        val info = getGroupInfo(tid)
        return info != null && !info.isDelete && info.userInGroup
    }

    /**
     * Example: an entry whose timestamp is 6 minutes old exceeds 300000 ms and joins the 1500 ms
     * background batch, while at 4 minutes nothing is fetched. Because of abs, a timestamp ahead
     * of the clock also counts by its distance.
     */
    override fun refreshGroupInfo(tid: String) {
        val observables = groupInfoCache[tid]
        if (observables == null || !observables.initialized) {
            requestUserGroupInfo(tid)
        } else if (abs(System.currentTimeMillis() - observables.timestamp) > CACHE_EXPIRE_MS) {
            requestOtherGroupInfo(tid)
        }
    }
}
