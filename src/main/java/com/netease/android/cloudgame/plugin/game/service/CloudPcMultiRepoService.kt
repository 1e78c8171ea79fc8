/*
 * Keeps the user's own cloud PCs and the paged proxy multi-instances in LiveData, and is the only
 * place that changes them and announces those changes. Server data arrives through
 * CloudPcMultiApiService callbacks: paged proxy lists through fetchProxyPage, single proxies
 * through syncInstance or fetchInstanceItem, and the own-PC list through syncMyPcsFromServer. Once
 * startObserveGamePlaying has run, playing, queue and ticket changes from the gaming service go to
 * scheduleRefresh, which works out own-PC statuses again from local game state. Instances are
 * changed in place, so each change to one instance is also pushed through currentInstance for
 * partial UI refresh. clear resets the lists, the load states, the paging and any pending refresh.
 */
package com.netease.android.cloudgame.plugin.game.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.netease.android.cloudgame.api.push.data.PlayingState
import com.netease.android.cloudgame.api.push.data.QueueState
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.export.data.TicketAcquired
import com.netease.android.cloudgame.plugin.export.data.TicketState
import com.netease.android.cloudgame.plugin.game.model.CloudPcMultiInstance
import com.netease.android.cloudgame.utils.isSameId

import logging.Logger

import app.res2.ServiceLocator

import n9.ProxyInstanceInfo

import q5.GamingService

/**
 * 多开实例仓库——单一数据源，管理所有 [CloudPcMultiInstance] 的增删改查与对外通知。
 */
object CloudPcMultiRepoService {

    private const val TAG = "CloudPcMultiRepoService"

    /** 代理实例分页加载状态 */
    enum class ListLoadState {
        /**
         * REFRESHING and LOADING_MORE mark a request in flight and block a new refresh;
         * loadMoreProxy only starts from SUCCESS, and retryLoadMoreProxy only starts from
         * LOAD_MORE_FAILED.
         */
        INIT, REFRESHING, LOADING_MORE, SUCCESS, NO_MORE, REFRESH_FAILED, LOAD_MORE_FAILED
    }

    /** 单次请求状态（我的云机等无需分页的场景） */
    enum class SimpleLoadState {
        /**
         * LOADING is set only while no own PCs are held, so a background sync moves straight from
         * SUCCESS to SUCCESS or FAILED.
         */
        INIT, LOADING, SUCCESS, FAILED
    }

    // ==================== 私有字段 ====================

    private val proxyInstances = MutableLiveData<List<CloudPcMultiInstance>>(emptyList())
    /**
     * Own PCs use the gameCode as id and are never searched by findProxyInstance, so the proxy
     * update and sync methods do not reach them.
     */
    private val myPcInstances = MutableLiveData<List<CloudPcMultiInstance>>(emptyList())
    private val myPcLoadState = MutableLiveData(SimpleLoadState.INIT)
    private val proxyLoadState = MutableLiveData(ListLoadState.INIT)

    /**
     * Passed as the page size of the list request; when null, the end-of-list check in
     * fetchProxyPage uses 1 in its place.
     */
    private val pageSize: Int? = null
    /**
     * Index of the next page to request; a refresh sets it to 0 and only a successful page moves
     * it forward, so a failed load-more asks for the same index again.
     */
    private var page = 0

    /** 最近一次有变更的单个实例（用于局部刷新） */
    private val currentInstance = MutableLiveData<CloudPcMultiInstance>()

    // ==================== 游戏状态变化自动刷新 ====================

    private var observingGamePlaying = false

    /**
     * 游戏播放状态变化回调——刷新我的云机状态。
     */
    private val playingListener = Observer<PlayingState> {
        // All three listeners only schedule a refresh, so a burst of playing, queue and ticket
        // changes ends in one status pass.
        scheduleRefresh()
    }

    /**
     * 排队状态变化回调——刷新我的云机状态。
     */
    private val queueListener = Observer<QueueState> {
        scheduleRefresh()
    }

    private val ticketListener = Observer<TicketState>{
        scheduleRefresh()
    }

    /**
     * True from the moment refreshRunnable is posted until it runs; clear also resets it, because
     * a flag left true after the callback is removed would block every later refresh.
     */
    private var refreshScheduled = false

    private val refreshRunnable = Runnable {
        // Cleared before the pass, so changes raised during the pass can schedule another one.
        refreshScheduled = false
        refreshAllMyPcStatus()
    }

    private fun scheduleRefresh() {
        // 已有待执行的刷新则不重复投递到主线程
        if (refreshScheduled) {
            return
        }
        refreshScheduled = true
        // Posting defers the work; events that arrive before the runnable runs find the flag set
        // and add nothing.
        CGApp.getHandler().post(refreshRunnable)
    }

    /**
     * 按当前游戏状态重新解析本地每个 myPc 的 status；有任一变化时再从服务端同步我的云机列表。
     *
     * status 解析规则（从高到低）：playing 与实例匹配 → isPlaying 时 RUNNING，否则 EXITING；
     * queue 与实例匹配 → QUEUING；否则 IDLE。
     */
    private fun refreshAllMyPcStatus() {
        val list = myPcInstances.value.orEmpty()
        var changed = false
        for (instance in list) {
            // Each own PC's id is its gameCode, which is what resolveStatus compares against the
            // playing and queue data.
            val newStatus = resolveStatus(instance.id)
            if (instance.status != newStatus) {
                Logger.info(TAG, "refreshAllMyPcStatus: ${instance.id}, ${instance.status} -> $newStatus")
                // The instance is changed in place and sent out through currentInstance; the list
                // LiveData itself is not set again here.
                instance.status = newStatus
                currentInstance.value = instance
                changed = true
            }
        }
        if (changed) {
            Logger.info(TAG,"refreshAllMyPcStatus: changed")
            // Any local change leads to a full reload. The rebuilt instances get their status from
            // resolveStatus again, so the next pass finds no change unless game state has moved
            // on.
            syncMyPcsFromServer()
        }
    }

    /**
     * 根据游戏回调的状态数据实时解析 myPc 的 [CloudPcMultiInstance.Status]。
     */
    private fun resolveStatus(gameCode: String): CloudPcMultiInstance.Status {
        // Reads the current values of the gaming service LiveData, not a server status. For
        // example, if playing matches with isPlaying false, the result is EXITING even when the
        // queue matches too.
        val gamingService = ServiceLocator.getService("gaming", GamingService::class.java)
        val playing = gamingService.getPlayingLiveData().value
        // isPlaying 为 true → RUNNING，否则 → EXITING
        if (playing != null && isSameId(playing.proxyUserId, gameCode)) {
            return if (playing.isPlaying) CloudPcMultiInstance.Status.RUNNING else CloudPcMultiInstance.Status.EXITING
        }
        val queue = gamingService.getQueueLiveData().value
        if (queue != null && isSameId(queue.userId, gameCode)) {
            return CloudPcMultiInstance.Status.QUEUING
        }
        return CloudPcMultiInstance.Status.IDLE
    }

    /** 解析服务端返回的设备状态字符串。 */
    private fun parseStatus(statusStr: String): CloudPcMultiInstance.Status {
        // An unknown string falls back to IDLE, and so does a null status, which callers pass in
        // as an empty string; "locked" maps to QUEUE_SUCCESS.
        return when (statusStr) {
            "exiting" -> CloudPcMultiInstance.Status.EXITING
            "locked" -> CloudPcMultiInstance.Status.QUEUE_SUCCESS
            "playing" -> CloudPcMultiInstance.Status.RUNNING
            "queuing" -> CloudPcMultiInstance.Status.QUEUING
            "starting" -> CloudPcMultiInstance.Status.STARTING
            else -> CloudPcMultiInstance.Status.IDLE
        }
    }

    // ==================== 外部回调 ====================

    fun onGameStarting(proxyUserId: String?) {
        if(proxyUserId.isNullOrEmpty()){
            Logger.w(TAG, "onGameStarting: proxyUserId is empty, ignore")
            return
        }
        // Only the proxy list is searched; an id with no local instance is logged and dropped in
        // syncProxyInstance.
        syncProxyInstance(proxyUserId, "onGameStarting")
    }

    fun onShowQueueResult(queueState: QueueState) {
        val proxyUserId = queueState.proxyUserId.orEmpty()
        if (proxyUserId.isEmpty()) {
            Logger.w(TAG, "onShowQueueResult: proxyUserId is empty, ignore")
            return
        }
        Logger.info(TAG,"onShowQueueResult: proxyUserId=$proxyUserId, ranking=${queueState.ranking}, region=${queueState.region}")
        val instance = findProxyInstance(proxyUserId)
        if(instance == null){
            Logger.info(TAG,"onShowQueueResult: instance not found for proxyUserId=$proxyUserId, skip")
            return
        }
        // Status and queue info are set locally first so the UI updates at once; when the server
        // answers, the fetch that follows replaces both status and instanceItem.
        instance.status = CloudPcMultiInstance.Status.QUEUING
        instance.instanceItem?.setQueueInfo(queueState)
        currentInstance.value = instance
        syncInstance(instance, "onShowQueueResult")
    }

    /**
     * 抢票成功回调——更新状态为 RUNNING 并同步该实例。
     */
    fun onTicketAcquired(ticket: TicketAcquired) {
        val proxyUserId = ticket.proxyUserId
        if (proxyUserId.isNullOrEmpty()) {
            Logger.w(TAG, "onTicketAcquired: proxyUserId is empty, ignore")
            return
        }
        Logger.info(TAG, "onTicketAcquired: proxyUserId=$proxyUserId")
        val instance = findProxyInstance(proxyUserId)
        if (instance == null) {
            Logger.info(TAG, "onTicketAcquired: instance not found for proxyUserId=$proxyUserId, skip")
            return
        }
        // RUNNING is shown only until syncInstance sets the status parsed from the server's
        // answer.
        instance.status = CloudPcMultiInstance.Status.RUNNING
        currentInstance.value = instance
        syncInstance(instance, "onTicketAcquired")
    }

    // ==================== 远端操作 ====================

    /**
     * 请求退出多开实例；成功后同步该代理实例。
     *
     * @param proxyUserId 目标实例 userId
     * @param success 成功回调；可为 null
     * @param error 失败回调；可为 null
     */
    fun quitMultiInstance(
        proxyUserId: String, success: (() -> Unit)?,
        error: ((Int, String) -> Unit)?
    ) {
        if (proxyUserId.isEmpty()) {
            Logger.w(TAG, "quitMultiInstance: proxyUserId is empty, ignore")
            // An empty id is reported to the caller as code -1, and no request is made.
            error?.invoke(-1, "proxyUserId is empty")
            return
        }
        Logger.info(TAG, "quitMultiInstance: proxyUserId=$proxyUserId")
        // The caller's success callback runs before the local resync, and the resync only happens
        // if the id is still in the proxy list. Failures pass the server's code and message
        // through and leave local data as it was.
        CloudPcMultiApiService.quitInstance(
            proxyUserId,
            success = {
                Logger.info(TAG, "quitMultiInstance success: proxyUserId=$proxyUserId")
                success?.invoke()
                syncProxyInstance(proxyUserId, "quitMultiInstance")
            },
            error = { code, msg ->
                Logger.w(TAG, "quitMultiInstance failed: proxyUserId=$proxyUserId, code=$code, msg=$msg")
                error?.invoke(code, msg)
            }
        )
    }

    // ==================== 本地操作 ====================

    fun removeMyPc(gameCode: String) {
        // filter always builds a new list, so observers of myPcInstances are notified even when
        // nothing matched.
        myPcInstances.value = myPcInstances.value.orEmpty().filter { it.name != gameCode }
        Logger.info(TAG, "removeMyPc: gameCode=$gameCode")
    }

    fun removeProxy(proxyUserId: String) {
        // Same as removeMyPc: a new list is always set, even if no proxy has this id.
        proxyInstances.value = proxyInstances.value.orEmpty().filter { it.id != proxyUserId }
        Logger.info(TAG, "remove: proxyUserId=$proxyUserId")
    }

    fun resetToIdle(proxyUserId: String) {
        // Local only, with no server call, and an unknown id does nothing; the game, queue and
        // ticket info are cleared along with the status.
        updateInstance(proxyUserId) {
            it.status = CloudPcMultiInstance.Status.IDLE
            it.instanceItem?.setGameInfo(null)
            it.instanceItem?.setQueueInfo(null)
            it.instanceItem?.setTicketInfo(null)
        }
    }

    fun retryLoadMoreProxy() {
        if (proxyLoadState.value != ListLoadState.LOAD_MORE_FAILED) {
            Logger.debug(TAG, "retryLoadMoreProxy: state=${proxyLoadState.value}, skip")
            return
        }
        proxyLoadState.value = ListLoadState.LOADING_MORE
        // page still holds the index that failed, since it only moves forward on success.
        fetchProxyPage(page, isLoadMore = true)
    }

    fun startObserveGamePlaying() {
        // Keeps the same listeners from being registered twice.
        if (observingGamePlaying) {
            return
        }
        observingGamePlaying = true
        val gamingService = ServiceLocator.getService("gaming", GamingService::class.java)
        // observeForever hands over the current value at once when one is set, so starting usually
        // schedules a status pass right away. These observers have no lifecycle owner and stay
        // until stopObserveGamePlaying.
        gamingService.getPlayingLiveData().observeForever(playingListener)
        gamingService.getQueueLiveData().observeForever(queueListener)
        gamingService.getTicketLiveData().observeForever(ticketListener)
        Logger.info(TAG, "startObserveGamePlaying")
    }

    fun stopObserveGamePlaying() {
        if (!observingGamePlaying) {
            return
        }
        observingGamePlaying = false
        val gamingService = ServiceLocator.getService("gaming", GamingService::class.java)
        // The same listener objects that were added must be removed, which is why they are held in
        // fields.
        gamingService.getPlayingLiveData().removeObserver(playingListener)
        gamingService.getQueueLiveData().removeObserver(queueListener)
        gamingService.getTicketLiveData().removeObserver(ticketListener)
        Logger.info(TAG, "stopObserveGamePlaying")
    }

    /**
     * Any instance may be passed, but updateInstanceFromItem only applies the result when the id
     * is found in the proxy list; errors are only logged.
     */
    fun syncInstance(instance: CloudPcMultiInstance, cause: String?) {
        val tag = cause ?: "syncInstance"
        val proxyUserId = instance.id
        CloudPcMultiApiService.fetchInstance(
            proxyUserId,
            success = { r ->
                updateInstanceFromItem(proxyUserId, r, tag)
            },
            error = { code, msg ->
                Logger.w(TAG, "$tag: fetchInstance failed, proxyUserId=$proxyUserId, code=$code, msg=$msg")
            }
        )
    }

    fun syncProxyInstance(proxyUserId: String, cause: String?) {
        val tag = cause ?: "syncInstance"
        if (proxyUserId.isEmpty()) {
            Logger.w(TAG, "$tag: proxyUserId is empty, skip")
            return
        }
        val instance = findProxyInstance(proxyUserId)
        if (instance == null) {
            Logger.info(TAG, "$tag: instance not found locally for proxyUserId=$proxyUserId, skip")
            return
        }
        syncInstance(instance, cause)
    }

    fun syncMyPcsFromServer() {
        // Existing entries stay on screen during a background sync instead of switching to
        // LOADING.
        if (myPcInstances.value.isNullOrEmpty()) {
            myPcLoadState.value = SimpleLoadState.LOADING
        }
        // On success the whole list is replaced, and each status comes from resolveStatus rather
        // than from the server item; an item with a null gameCode gets id "". On error the
        // previous list stays.
        CloudPcMultiApiService.fetchMyPcList(
            success = { result ->
                val instances = result.cloudPcs.map { item ->
                    val gameCode = item.gameCode.orEmpty()
                    CloudPcMultiInstance(
                        id = gameCode,
                        isMyPc = true,
                        status = resolveStatus(gameCode),
                        myPcItem = item
                    )
                }
                myPcInstances.value = instances
                if (myPcLoadState.value != SimpleLoadState.SUCCESS) {
                    // Set only when it differs, so observers of the load state are not told about
                    // SUCCESS again on every sync.
                    myPcLoadState.value = SimpleLoadState.SUCCESS
                }
                Logger.info(TAG, "syncMyPcsFromServer: ${instances.size} pcs")
            },
            error = { code, msg ->
                if (myPcLoadState.value != SimpleLoadState.FAILED) {
                    myPcLoadState.value = SimpleLoadState.FAILED
                }
                Logger.w(TAG, "syncMyPcsFromServer failed: code=$code, msg=$msg")
            }
        )
    }

    fun syncProxyFromServer() {
        val curState = proxyLoadState.value
        // 有刷新或加载更多请求进行中则跳过
        if (curState == ListLoadState.REFRESHING || curState == ListLoadState.LOADING_MORE) {
            Logger.info(TAG, "syncProxyFromServer: state=$curState, skip (request in flight)")
            return
        }
        // A refresh starts again from page 0, and fetchProxyPage replaces the list instead of
        // merging.
        page = 0
        proxyLoadState.value = ListLoadState.REFRESHING
        fetchProxyPage(page, isLoadMore = false)
    }

    fun updateInstance(proxyUserId: String, block: (CloudPcMultiInstance) -> Unit) {
        val instance = findProxyInstance(proxyUserId)
        if (instance == null) {
            Logger.info(TAG, "updateInstance: proxyUserId=$proxyUserId not found, skip")
            return
        }
        // block runs on the live object held in proxyInstances; only currentInstance is sent out,
        // not the list.
        block(instance)
        currentInstance.value = instance
    }

    fun updateMyPcCover(cover: String) {
        // Takes the first own PC whose status is RUNNING, so the cover goes to whichever PC is
        // running and not to one named by the caller.
        val instance = myPcInstances.value.orEmpty()
            .firstOrNull { it.status == CloudPcMultiInstance.Status.RUNNING }
        if (instance == null) {
            Logger.info(TAG, "updateMyPcCover: no running myPc found")
            return
        }
        // 封面未变化则跳过，避免无意义的 LiveData 刷新
        if (instance.myPcItem?.cover == cover) {
            Logger.info(TAG, "updateMyPcCover: gameCode=${instance.name}, cover=$cover, cover not changed")
            return
        }
        instance.myPcItem?.setCover(cover)
        // The coverUpdated flag is reset to false each time a new cover is stored.
        instance.myPcItem?.setCoverUpdated(false)
        Logger.info(TAG, "updateMyPcCover: gameCode=${instance.name}, cover=$cover")
        currentInstance.value = instance
    }

    fun updateMyPcRemark(gameCode: String, remark: String?) {
        // Returns quietly when no own PC matches.
        val instance = myPcInstances.value.orEmpty().firstOrNull { it.name == gameCode } ?: return
        instance.myPcItem?.setRemark(remark)
        Logger.info(TAG, "updateMyPcRemark: gameCode=$gameCode, remark=$remark")
        currentInstance.value = instance
    }

    fun updateNickname(proxyUserId: String, nickname: String?) {
        val instance = findProxyInstance(proxyUserId) ?: return
        instance.instanceItem?.setNickname(nickname)
        Logger.info(TAG, "updateNickname: proxyUserId=$proxyUserId, nickname=$nickname")
        currentInstance.value = instance
    }

    fun updateProxyCover(proxyUserId: String, cover: String?) {
        val instance = findProxyInstance(proxyUserId)
        if(instance == null) {
            Logger.info(TAG, "updateProxyCover: no instance for $proxyUserId")
            return
        }
        // 封面未变化则跳过，避免无意义的 LiveData 刷新
        if (instance.instanceItem?.cover == cover) {
            Logger.info(TAG, "updateProxyCover: proxyUserId=$proxyUserId, cover=$cover, cover not changed")
            return
        }
        instance.instanceItem?.setCover(cover)
        instance.instanceItem?.setCoverUpdated(false)
        Logger.info(TAG, "updateProxyCover: proxyUserId=$proxyUserId, cover=$cover")
        currentInstance.value = instance
    }

    fun onQueueStatus(proxyUserId: String, queueState: QueueState) {
        val instance = findProxyInstance(proxyUserId)
        if(instance != null) {
            // While the instance is STARTING or QUEUING, only its queue info is refreshed locally.
            // In any other status it is fetched again so the server decides; an id not in the
            // proxy list is ignored.
            if(instance.status == CloudPcMultiInstance.Status.STARTING || instance.status == CloudPcMultiInstance.Status.QUEUING) {
                instance.instanceItem?.setQueueInfo(queueState)
                currentInstance.value = instance
            }else{
                syncProxyInstance(proxyUserId, "queue_status_multi_proxy")
            }
        }
    }

    fun clear() {
        proxyInstances.value = emptyList()
        myPcInstances.value = emptyList()
        myPcLoadState.value = SimpleLoadState.INIT
        proxyLoadState.value = ListLoadState.INIT
        page = 0
        // Drops a pending status pass so it cannot run against the emptied lists.
        CGApp.getHandler().removeCallbacks(refreshRunnable)
        refreshScheduled = false
        Logger.info(TAG, "clear: all data cleared")
    }

    // ==================== 查询 ====================

    fun fetchInstanceItem(proxyUserId: String, cause: String?, success: (ProxyInstanceInfo) -> Unit, error: ((Int, String) -> Unit)?) {
        // Unlike syncInstance, this hands the result to the caller and passes failures on; an
        // empty id fails at once with -1.
        val tag = cause ?: "fetchInstanceItem"
        if (proxyUserId.isEmpty()) {
            Logger.w(TAG, "$tag: proxyUserId is empty, skip")
            error?.invoke(-1, "proxyUserId is empty")
            return
        }
        // The repository is updated before the caller's success runs, so the caller already sees
        // the new state.
        CloudPcMultiApiService.fetchInstance(proxyUserId, success = { result ->
            updateInstanceFromItem(proxyUserId, result, tag)
            success(result)
        }, error = { code, msg ->
            Logger.w(TAG, "$tag: fetchInstance failed, proxyUserId=$proxyUserId, code=$code, msg=$msg")
            error?.invoke(code, msg)
        })
    }

    private fun updateInstanceFromItem(proxyUserId: String, item: ProxyInstanceInfo, tag: String) {
        val instance = findProxyInstance(proxyUserId)
        if (instance == null) {
            return
        }
        // The whole item is replaced, so local queue info or cover changes give way to the
        // server's copy.
        instance.instanceItem = item
        // 代理实例状态由服务端状态字符串解析
        instance.status = parseStatus(item.status.orEmpty())
        Logger.info(TAG, "$tag: instanceItem updated from server: $proxyUserId")
        // 主动通知 UI（虽然对象引用不变，但确保回调触发）
        currentInstance.value = instance
    }

    fun findProxyInstance(proxyUserId: String?): CloudPcMultiInstance? {
        // Empty ids return null, so a proxy built with a missing proxyUserId (id "") can never be
        // found or updated.
        if (proxyUserId.isNullOrEmpty()) {
            return null
        }
        return proxyInstances.value?.firstOrNull { it.id == proxyUserId }
    }

    /**
     * 返回当前全量代理实例列表；无数据时返回空列表。
     */
    fun snapshotProxyInstances(): List<CloudPcMultiInstance> {
        return proxyInstances.value ?: emptyList()
    }

    // ==================== LiveData 暴露 ====================

    fun getProxyInstances(): LiveData<List<CloudPcMultiInstance>> = proxyInstances
    fun getProxyLoadState(): LiveData<ListLoadState> = proxyLoadState
    /** 最近一次有变更的单个实例，UI 应通过此 LiveData 做局部刷新 */
    fun getCurrentInstance(): LiveData<CloudPcMultiInstance> = currentInstance
    fun getMyPcInstances(): LiveData<List<CloudPcMultiInstance>> = myPcInstances
    fun getMyPcLoadState(): LiveData<SimpleLoadState> = myPcLoadState

    fun loadMoreProxy() {
        // NO_MORE, INIT, in-flight and failed states are all ignored here; a failed load-more has
        // to go through retryLoadMoreProxy.
        if (proxyLoadState.value != ListLoadState.SUCCESS) {
            Logger.debug(TAG, "loadMoreProxy: state=${proxyLoadState.value}, skip")
            return
        }
        proxyLoadState.value = ListLoadState.LOADING_MORE
        fetchProxyPage(page, isLoadMore = true)
    }

    // ==================== 私有方法 ====================

    private fun fetchProxyPage(targetPage: Int, isLoadMore: Boolean) {
        Logger.info(TAG, "fetchProxyPage: page=$targetPage, append=$isLoadMore")
        // On success page becomes targetPage + 1. The end is reached when a page has fewer items
        // than pageSize (1 when null, so only an empty page), or when total is non-negative and
        // the merged size reaches it. For example, total 25 with 25 merged gives NO_MORE, while
        // total -1 skips the count check.
        CloudPcMultiApiService.fetchMultiInstanceList(
            page = targetPage,
            size = pageSize,
            success = { result ->
                val rawInstances = result.instances?.map { item ->
                    CloudPcMultiInstance(
                        id = item.proxyUserId.orEmpty(),
                        isMyPc = false,
                        status = parseStatus(item.status.orEmpty()),
                        instanceItem = item
                    )
                }.orEmpty()
                val merged = if (isLoadMore) {
                    // Load-more keeps the old entries in order and appends only new ids. For
                    // example, old ids a,b and a page of b,c give a,b,c.
                    val old = proxyInstances.value.orEmpty()
                    val oldIds = old.map { it.id }.toSet()
                    old + rawInstances.filter { it.id !in oldIds }
                } else {
                    // A refresh replaces the list entirely, dropping proxies the server no longer
                    // returns.
                    rawInstances
                }
                proxyInstances.value = merged
                val total = result.total
                page = targetPage + 1
                val reachedEnd = rawInstances.size < (pageSize ?: 1) || (total >= 0 && merged.size >= total)
                proxyLoadState.value = if (reachedEnd) ListLoadState.NO_MORE else ListLoadState.SUCCESS
                Logger.info(TAG, "fetchProxyPage ok: page=$targetPage, got=${rawInstances.size}, merged=${merged.size}, total=$total, reachedEnd=$reachedEnd")
            },
            error = { code, msg ->
                proxyLoadState.value = if (isLoadMore) ListLoadState.LOAD_MORE_FAILED else ListLoadState.REFRESH_FAILED
                Logger.w(TAG, "fetchProxyPage failed: page=$targetPage, append=$isLoadMore, code=$code, msg=$msg")
            }
        )
    }
}
