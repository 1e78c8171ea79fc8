/*
 * Handles live room votes. Per-vote status is a set of OR-combined bit flags (closed, exposed),
 * kept in an in-memory cache in front of the ControlRequestTable vote status repository. The add
 * methods write to both, while the query methods read the cache first and test one bit. HTTP
 * requests start a vote, submit a choice and fetch results, reporting outcomes through the given
 * callbacks. A matching room status change may mark the room's current vote closed, and page hide
 * empties the cache.
 */
package com.netease.android.cloudgame.plugin.livegame

import app.report.ReportServiceHolder as Analytics
import android.os.SystemClock
import app.threadpool.ThreadPool.Callback
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomVoteInitiated
import com.netease.android.cloudgame.db.model.LiveGameVoteStatus
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback
import com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback
import com.netease.android.cloudgame.plugin.export.data.VoteResult
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livegame.db.ControlRequestTable
import app.contract.PageCallback
import app.contract.PresenterProvider
import app.contract.RoomStatusListener
import app.contract.UserInfoService
import app.res2.PluginBase.BaseApi
import app.res2.ServiceLocator
import logging.Logger

class VoteService : BaseApi, RoomStatusListener, PageCallback {
    /**
     * 本地缓存投票状态，减少db查询
     */
    private val statusCache = HashMap<String, Int>()

    override fun onRegister() {
        LiveGamePlugin.getPlugin().getPresenterConfig().addStatusListener(this)
        ServiceLocator.get(UserInfoService::class.java).registerAccountCallback(this, true)
    }

    override fun onPageHide() {
        // After clearing, the next query for each vote reads from the repository again.
        statusCache.clear()
    }

    override fun onUnregister() {
        LiveGamePlugin.getPlugin().getPresenterConfig().removeStatusListener(this)
        ServiceLocator.get(UserInfoService::class.java).removeLoginListener(this)
    }

    /** 关闭投票：清理已结束的投票。*/
    fun checkLocalVote() {
        // Marks closed only when the room has a vote with a non-empty id whose local remaining
        // time is zero or less (a missing time counts as 0), and isTokenValid returns false for
        // the host's user id.
        val roomInfo = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()
        if (roomInfo?.vote != null && !roomInfo.vote?.voteId.isNullOrEmpty() &&
            (roomInfo.vote?.localRemainTime ?: 0L) <= 0L && !ServiceLocator.get(UserInfoService::class.java).isTokenValid(roomInfo.hostUserId.toString())
        ) {
            markClosed(roomInfo.vote?.voteId)
        }
    }

    fun markClosed(voteId: String?) {
        addVoteFlag(voteId, LiveGameVoteStatus.VoteStatusFlag.CLOSED.value)
    }

    override fun onRoomStatusChanged(now: LiveRoomStatus, old: LiveRoomStatus) {
        // Check for an ended vote only when the new status matches the presenter config.
        if (ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().matchesStatus(now)) {
            checkLocalVote()
        }
    }

    /** 已公示 */
    fun markExposed(voteId: String?) {
        addVoteFlag(voteId, LiveGameVoteStatus.VoteStatusFlag.EXPOSED.value)
    }

    /**
     * Null or empty ids are ignored. The cache is ORed at once, so readers see the flag before the
     * database write answers, and the repository's returned flag then replaces the entry. Example:
     * cached 1 plus flag 2 gives 3. Without a repository, only the cache changes.
     */
    fun addVoteFlag(voteId: String?, flag: Int) {
        if (voteId.isNullOrEmpty()) {
            return
        }
        statusCache[voteId] = (statusCache[voteId] ?: 0) or flag
        ServiceLocator.getService("livegame", ControlRequestTable::class.java).getVoteStatusRepository()
            ?.addFlag(voteId, flag, object : Callback<LiveGameVoteStatus?> {
                override fun onResult(result: LiveGameVoteStatus?) {
                    if (result != null) {
                        statusCache[voteId] = result.flag
                    }
                }
            })
    }

    fun queryClosed(voteId: String?, callback: Callback<Boolean>?) {
        queryVoteFlag(voteId, LiveGameVoteStatus.VoteStatusFlag.CLOSED.value, callback)
    }

    fun queryExposed(voteId: String?, callback: Callback<Boolean>?) {
        queryVoteFlag(voteId, LiveGameVoteStatus.VoteStatusFlag.EXPOSED.value, callback)
    }

    /**
     * The integer status is reduced to whether the given bit is set. For example, status 3 with
     * flag 2 gives true, and status 1 gives false.
     */
    fun queryVoteFlag(voteId: String?, flag: Int, callback: Callback<Boolean>?) {
        queryVoteStatus(voteId, VoteFlagCallback(callback, flag))
    }

    fun queryVoteStatus(voteId: String?, callback: Callback<Int>?) {
        // A null or empty id answers 0 at once. A cached value answers synchronously, and
        // otherwise the repository result (or 0 when there is no record) is cached before the
        // callback. Without a repository, the callback is never called.
        if (voteId.isNullOrEmpty()) {
            callback?.onResult(0)
            return
        }
        val cache = statusCache[voteId]
        if (cache != null) {
            callback?.onResult(cache)
            return
        }
        ServiceLocator.getService("livegame", ControlRequestTable::class.java).getVoteStatusRepository()
            ?.queryStatus(voteId, object : Callback<LiveGameVoteStatus?> {
                override fun onResult(result: LiveGameVoteStatus?) {
                    val status = result?.flag ?: 0
                    statusCache[voteId] = status
                    callback?.onResult(status)
                }

            })
    }

    fun startVote(
        roomId: String, subject: String, options: Collection<String>,
        duration: Int, callback: ResponseCallback<String>?, errorCallback: ErrorCallback?,
    ) {
        val url = ApiUrls.buildUrl("/api/v2/live_room_votes")
        // On failure only the error callback runs, and no event is posted.
        StartVoteRequest(url).param("room_id", roomId).param("subject", subject)
            .param("options", options).param("duration", duration)
            .success { resp ->
                val voteId = resp["vote_id"] as? String ?: ""
                // With no vote id, the room info is fetched again instead of posting the start
                // event. The callback still receives the empty id.
                if (voteId.isEmpty()) {
                    LiveGamePlugin.getPlugin().getPresenterConfig().fetchRoomInfo(null)
                } else {
                    val voted = ResponseLiveRoomVoteInitiated()
                    voted.setRoomId(roomId)
                    voted.voteId = voteId
                    voted.subject = subject
                    // The duration is in minutes. For example, 5 gives a remainingTime of 300
                    // seconds and an expireTime 300000 ms after the current elapsedRealtime.
                    voted.remainingTime = duration * 60L
                    voted.expireTime = voted.remainingTime * 1000 + SystemClock.elapsedRealtime()
                    EventBuses.globalBus.post(voted)
                }
                callback?.onSuccess(voteId)
                // The analytics report follows the success callback and is sent even when the vote
                // id is empty.
                Analytics.get().report("vote_start", null)
            }.fail { errCode, errMsg ->
                Logger.w(tag, "errCode $errCode, errMsg $errMsg")
                errorCallback?.onError(errCode, errMsg)
            }.request()
    }

    fun chooseOption(
        voteId: String,
        index: Int,
        callback: ResponseCallback<VoteResult>?,
        errorCallback: ErrorCallback?
    ) {
        val url = ApiUrls.buildUrl("/api/v2/live_room_votings", voteId)
        ChooseOptionRequest(url).param("vote_id", voteId)
            .param("option_index", index)
            .success { resp ->
                resp.initLocalData()
                callback?.onSuccess(resp)
                Analytics.get().report("vote_choice", null)
            }.fail { errCode, errMsg ->
                Logger.w(tag, "errCode $errCode, errMsg $errMsg")
                errorCallback?.onError(errCode, errMsg)
            }.request()
    }

    fun getVoteResult(
        voteId: String,
        callback: ResponseCallback<VoteResult>?,
        errorCallback: ErrorCallback?
    ) {
        val url = ApiUrls.buildUrl("/api/v2/live_room_votes/%s", voteId)
        GetVoteResultRequest(url).success { resp ->
                resp.initLocalData()
                callback?.onSuccess(resp)
            }.fail { errCode, errMsg ->
                Logger.w(tag, "errCode $errCode, errMsg $errMsg")
                errorCallback?.onError(errCode, errMsg)
            }.request()
    }

    private class VoteFlagCallback(
        private val callback: Callback<Boolean>?,
        private val flag: Int
    ) : Callback<Int> {

        override fun onResult(result: Int) {
            // This parses as (result and flag) != 0, because infix calls bind tighter than !=.
            callback?.onResult(result and flag != 0)
        }
    }

    companion object {
        private const val tag = "VoteService"
    }
}
