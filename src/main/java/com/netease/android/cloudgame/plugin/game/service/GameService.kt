/*
 * Wraps the game-related server endpoints behind one service. Each public request method builds a
 * URL, adds parameters and sends one of the nested request classes. The success and error lambdas
 * of those requests route into private handlers, which log, cache, update LiveData or pass results
 * on to the caller's optional callbacks. Game detail and game list responses are cached through
 * services looked up by ServiceLocator before any callback runs, and play history and
 * guess-you-like results are published through two LiveData fields. The recommend-push trigger
 * waits on the recommendTriggerPending flag until onDataUpdate receives a ResponseAuth, and the
 * dislike flow chains a POST, a confirm dialog and a subscribe POST.
 */
package com.netease.android.cloudgame.plugin.game.service

import android.app.Activity
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.netease.android.cloudgame.api.game.model.CloudDeviceTabInfo
import com.netease.android.cloudgame.api.game.model.GameNoticeList
import com.netease.android.cloudgame.api.game.model.LiveTopGames
import com.netease.android.cloudgame.api.game.model.StartGameVipGuideInfo
import com.netease.android.cloudgame.api.push.data.ResponseAuth
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.GameInfoListResponse
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.plugin.game.SpKey
import com.netease.android.cloudgame.plugin.game.model.GameQuitRecommendInfo
import com.netease.android.cloudgame.plugin.game.model.GameRecommendResp
import com.netease.android.cloudgame.plugin.game.model.GameReservationResponse
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.SpUtils
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.optStringOrDefault
import common.CommonSettings
import app.ids.StringIds
import app.contract.DataListener
import gameapi.GameInfoApi
import gameapi.GameModuleApi
import app.res2.ServiceLocator
import logging.Logger
import app.login.LoginStore
import org.json.JSONObject
import app.recommend.GameCard
import app.report.ReportServiceHolder
import app.toast.ToastUtils

/**
 * Implements GameModuleApi and listens through DataListener. Each instance holds its own
 * pending-trigger flag and two LiveData fields, so results must be observed on the same instance
 * that sent the request.
 */
class GameService : GameModuleApi, DataListener {
    private val tag = "GameService"

    /**
     * Set when triggerMainPageRecommendPush finds the push service not running, and cleared once a
     * trigger request is sent. onDataUpdate reads it to decide whether to retry after a
     * ResponseAuth arrives.
     */
    private var recommendTriggerPending = false;



    /**
     * Replaced, not appended to, on every play-history string response. That includes an empty or
     * partly filled list when parsing fails. The value is set from the handler post in
     * parsePlayHistory.
     */
    val playHistory: MutableLiveData<List<GameCard>> = MutableLiveData<List<GameCard>>()

    /**
     * Replaced by each quit-recommendation response. On failure it is set to an empty list, so
     * observers do not keep showing the previous list.
     */
    val guessYouLikeGames: MutableLiveData<List<GameCard>> = MutableLiveData<List<GameCard>>()

    /**
     * Reads the timestamp written by markLiveTopGameVisited. It returns 0 when no timestamp was
     * ever stored for this game code.
     */
    override fun getLiveTopGameVisitedTime(gameCode: String): Long {
        return SpUtils.getLong("live_top_game_" + gameCode + "_visited", 0)
    }

    /**
     * A null gameCode is joined into the key as the text null, so all null codes share the key
     * live_top_game_null_visited.
     */
    override fun markLiveTopGameVisited(gameCode: String?) {
        SpUtils.putLong("live_top_game_" + gameCode + "_visited", System.currentTimeMillis())
    }

    /**
     * Acts only on ResponseAuth data; other data and the requestId are ignored. It re-runs the
     * trigger only if an earlier attempt was deferred because the push service was not running.
     */
    override fun onDataUpdate(data: Any?, requestId: String?) {
        if (data is ResponseAuth) {
            Logger.info(tag, "need trigger game recommend " + recommendTriggerPending)
            if (recommendTriggerPending) {
                triggerMainPageRecommendPush()
            }
        }

    }


    fun isRecommendTriggerPending(): Boolean {
        return recommendTriggerPending
    }

    /**
     * 存储游戏详情至 GameInfoApi
     */
    private fun onGameDetailSuccess(callback: SimpleHttp.ResponseCallback<GameInfo>?, info: GameInfo) {
        // The detail is handed to GameInfoApi.cacheGameInfo before the caller's callback runs, so
        // the cache write always comes first.
        val service =
            ServiceLocator.getService<GameInfoApi>("game", GameInfoApi::class.java)
        service.cacheGameInfo(info)
        if (callback != null) {
            callback.onSuccess(info)
        }
    }

    private fun onGameDetailFailed(callback: SimpleHttp.ErrorCallback?, code: Int, msg: String?) {
        Logger.warn(tag, "getGameInfo failed, code $code, msg $msg")
        if (callback != null) {
            callback.onError(code, msg)
        }
    }

    /**
     * The callbacks are optional. When errCallback is null, a failure is only logged.
     */
    fun requestGameDetail(
        code: String,
        callback: SimpleHttp.ResponseCallback<GameInfo>?,
        errCallback: SimpleHttp.ErrorCallback? = null,
        isShareGame: Boolean = false
    ) {
        // Share games use the fixed v1 games path. All other games use the prefix from LoginStore,
        // so the same code can reach different endpoints depending on login state.
        val url = if (isShareGame) {
            ApiUrls.buildUrl("/api/v1/games/%s", code)
        } else {
            ApiUrls.buildUrl(LoginStore.getApiPrefix() + "games/%s", code)
        }

        // enable_quota=1 is added to every detail request, whichever path was chosen.
        GameDetailRequest(url)
            .putParam("enable_quota", 1)
            .setSuccessCallback { onGameDetailSuccess(callback, it) }
            .setErrorCallback { code, msg -> onGameDetailFailed(errCallback, code, msg) }
            .send()
    }

    /**
     * 返回类型为 GameInfoListResponse
     *
     * 缓存后调用 callback
     */
    private fun onGameListSuccess(callback: SimpleHttp.ResponseCallback<GameInfoListResponse>?, response: GameInfoListResponse) {
        // Unlike the detail path, the list is cached through GameInfoService under the same game
        // key. The whole gameList is cached before the callback runs.
        val service =
            ServiceLocator.getService<GameInfoService>("game", GameInfoService::class.java)
        service.cacheGameInfos(response.gameList)
        if (callback != null)
            callback.onSuccess(response)
    }

    private fun onGameListFailed(callback: SimpleHttp.ErrorCallback?, code: Int, msg: String?) {
        if (callback != null) {
            callback.onError(code, msg)
        }
        // Logged at error level after the caller's callback has already run.
        Logger.error(tag, "Fail to get game list: $code $msg")
    }

    /**
     * 请求游戏列表的网络 API 调用
     */
    fun requestGameList(
        gameType: String?,
        tags: String?,
        page: Int,
        perPage: Int,
        callback: SimpleHttp.ResponseCallback<GameInfoListResponse>?,
        errCallback: SimpleHttp.ErrorCallback?
    ) {
        // The prefix-based URL carries no query string. Filters and paging are attached as request
        // parameters below.
        val url = ApiUrls.buildUrl(LoginStore.getApiPrefix() + "games")
        val request = GameListRequest(url)

        // gameType and tags are sent only when they are non-null, while page and per_page are
        // always sent.
        if (gameType != null) {
            request.putParam("game_type", gameType)
        }

        if (tags != null) {
            request.putParam("tags", tags)
        }

        request.putParam("page", page)
            request.putParam("per_page", perPage)
            request
            .setSuccessCallback { onGameListSuccess(callback, response = it) }
            .setErrorCallback { code, msg -> onGameListFailed(errCallback, code, msg) }
            .send()
    }

    /**
     * 返回类型为 List<GameCard>
     *
     * 调用 callback.onSuccess(cards)
     */
    private fun onQuitRecommendSuccess(
        callback: SimpleHttp.ResponseCallback<List<GameCard>>?,
        list: List<GameQuitRecommendInfo>
    ) {
        // Entries without gameInfo are skipped, so the card count can be lower than the response
        // size. For example, 5 items of which 2 lack gameInfo give 3 cards.
        val cards: MutableList<GameCard> = ArrayList()
        for (item in list) {
            val gameInfo = item.gameInfo ?: continue

            val card = GameCard(gameInfo)
            val gameDetail = item.gameDetail
            // The icon comes from gameDetail when that is present; otherwise it is set to null
            // explicitly.
            card.setGameIcon(if ((gameDetail == null)) null else gameDetail.gameIcon)
            cards.add(card)
        }
        Logger.info(tag, "get guess you like game list, size: " + cards.size)

        // LiveData.setValue must be called on the main thread, so this handler depends on the
        // success callback running there. The LiveData is updated before the caller is notified.
        guessYouLikeGames.setValue(cards)
        callback?.onSuccess(cards)
    }

    private fun onQuitRecommendFailed(callback: SimpleHttp.ErrorCallback?, code: Int, msg: String?) {
        Logger.warn(tag, "Fail to get game history: $code,$msg")
        guessYouLikeGames.setValue(listOf<GameCard>())
        if (callback != null)
            callback.onError(code, msg)
    }

    /**
     * 请求退出列表的网络 API 调用
     */
    fun requestQuitRecommendations(
        scene: String,
        callback: SimpleHttp.ResponseCallback<List<GameCard>>? = null,
        errCallback: SimpleHttp.ErrorCallback? = null
    ) {
        // Only the scene parameter is sent. The results are published through guessYouLikeGames as
        // well as the optional callback.
        val url =
            ApiUrls.buildUrl(LoginStore.getApiPrefix() + "game_exit_recommendations")
        QuitRecommendRequest(url)
            .putParam("scene", scene)
            .setSuccessCallback{onQuitRecommendSuccess(callback, it) }
            .setErrorCallback { code, msg -> onQuitRecommendFailed(errCallback, code, msg) }
            .send()
    }




    private fun onLiveTopGamesFailed(callback: SimpleHttp.ErrorCallback?, code: Int, msg: String?) {
        Logger.warn(tag, "get live room top games failed, code $code, msg $msg")
        if (callback != null) {
            callback.onError(code, msg)
        }
    }

    /**
     * A successful response goes straight to the caller's callback, with no caching or logging.
     * Only failures pass through onLiveTopGamesFailed.
     */
    override fun requestLiveTopGames(
        callback: SimpleHttp.ResponseCallback<LiveTopGames>?,
        errCallback: SimpleHttp.ErrorCallback?
    ) {
        val url = ApiUrls.buildUrl(LoginStore.toApiPath("live_room_top_games"))
        LiveTopGamesRequest(url)
            .setSuccessCallback(callback)
            .setErrorCallback { code, msg -> onLiveTopGamesFailed(errCallback, code, msg) }
            .send()
    }

    private fun onMainRecommendSuccess(
        callback: SimpleHttp.ResponseCallback<GameRecommendResp>?,
        resp: GameRecommendResp
    ) {
        if (callback != null) {
            callback.onSuccess(resp)
        }
    }

    private fun onMainRecommendFailed(
        callback: SimpleHttp.ErrorCallback?,
        code: Int,
        msg: String?
    ) {
        Logger.warn(tag, "Fail to get main recommend: $code,$msg")
        // Shows the server message as an error toast before forwarding the error. The user
        // therefore sees a toast even when errCallback is null.
        ToastUtils.showErrorToast(msg)
        if (callback != null) {
            callback.onError(code, msg)
        }
    }


    fun requestMainRecommendations(
        page: Int,
        tabId: String?,
        callback: SimpleHttp.ResponseCallback<GameRecommendResp>?,
        errCallback: SimpleHttp.ErrorCallback?
    ) {
        // page is formatted into the query with %d, and tab_id is joined by string concatenation.
        // For example, page 2 with tabId abc gives main_recommendations_page?page=2&tab_id=abc,
        // while a null or empty tabId leaves out tab_id.
        var url = ApiUrls.buildUrl(LoginStore.getApiPrefix() + "main_recommendations_page?page=%d", page)
        if (!tabId.isNullOrEmpty()) {
            url = "$url&tab_id=$tabId"
        }

        MainRecommendRequest(url)
            .setSuccessCallback { onMainRecommendSuccess(callback, it) }
            .setErrorCallback { code, msg -> onMainRecommendFailed(errCallback, code, msg) }
            .send()
    }


    /**
     * 返回类型为 List<GameCard>，存在 playHistory 中
     */
    private fun updatePlayHistory(cards: ArrayList<GameCard>, callback: SimpleHttp.ResponseCallback<List<GameCard>>?,) {
        // The LiveData is set before the callback runs, so observers and the callback see the same
        // list object.
        playHistory.setValue(cards)
        callback?.onSuccess(cards)
    }

    private fun parsePlayHistory(callback: SimpleHttp.ResponseCallback<List<GameCard>>?, data: String) {
        // The list is created outside the try block, so anything parsed before an exception is
        // still delivered.
        val list = ArrayList<GameCard>()
        try {
            val json = JSONObject(data)
            // getInt throws when total is missing or not a number. The catch block then leaves the
            // list empty.
            val total = json.getInt("total")
            Logger.info(tag, "get $total history")
            // histories is read only when total > 0. A total of 0 gives an empty list without
            // touching the array.
            if (total > 0) {
                val array = json.getJSONArray("histories")
                for (i  in 0..<array.length()) {
                    // Each element is turned back into text and decoded into a GameCard by a fresh
                    // Gson instance.
                    list.add(Gson().fromJson(array.get(i).toString(), GameCard::class.java))
                }
            }
        } catch (e: Exception) {
            Logger.error(tag, e)
        }

        // The update is posted to CGApp's handler, and the post happens even after a parse error.
        // A malformed body therefore reaches the caller through onSuccess with a partial or empty
        // list, not through onError.
        CGApp.getHandler().post({ updatePlayHistory(list, callback) })
    }


    private fun onPlayHistoryFailed(callback: SimpleHttp.ErrorCallback?, code: Int, msg: String?) {
        Logger.warn(tag, "Fail to get game history: $code,$msg")
        if (callback != null) {
            callback.onError(code, msg)
        }
    }

    /**
     * 请求游戏玩耍历史的网络 API 调用
     */
    fun requestPlayHistory(
        page: Int,
        perPage: Int = 12,
        sharepcOnly: Boolean = false,
        callback: SimpleHttp.ResponseCallback<List<GameCard>>? = null,
        errCallback: SimpleHttp.ErrorCallback? = null
    ) {
        // page and per_page are placed in the URL, while sharepc_only goes through putParam. The
        // page size defaults to 12.
        val url = ApiUrls.buildUrl("/api/v2/users/@me/game-playing-histories?page=%d&per_page=%d", page, perPage)
        PlayHistoryRequest(url)
            .putParam("sharepc_only", sharepcOnly)
            .setStringCallback (fun (data: String) {
                parsePlayHistory(callback, data)
            })
            .setErrorCallback { code, msg -> onPlayHistoryFailed(errCallback, code, msg) }
            .send()
    }

    /**
     * Both callbacks are passed through unchanged, so nothing is logged here on failure.
     */
    override fun requestGameNotice(
        callback: SimpleHttp.ResponseCallback<GameNoticeList>?,
        errCallback: SimpleHttp.ErrorCallback?
    ) {
        val url = ApiUrls.buildUrl(LoginStore.toApiPath("notices/list"))
        GameNoticeRequest(url)
            .setSuccessCallback(callback)
            .setErrorCallback(errCallback)
            .send()
    }

    private fun onVipGuideSuccess(
        callback: SimpleHttp.ResponseCallback<StartGameVipGuideInfo>?,
        info: StartGameVipGuideInfo
    ) {
        if (callback != null) {
            callback.onSuccess(info)
        }
    }

    private fun onVipGuideFailed(callback: SimpleHttp.ErrorCallback?, code: Int, msg: String?) {
        if (callback != null) {
            callback.onError(code, msg)
        }
    }

    override fun requestStartGameVipGuide(
        gameCode: String,
        callback: SimpleHttp.ResponseCallback<StartGameVipGuideInfo>?,
        errCallback: SimpleHttp.ErrorCallback?
    ) {
        // The game code is formatted straight into the game_code query parameter.
        val url = ApiUrls.buildUrl("/api/v2/start_game_vip_guide_info?game_code=%s", gameCode)
        StartGameVipGuideRequest(url)
            .setSuccessCallback { onVipGuideSuccess(callback, it) }
            .setErrorCallback { code, msg -> onVipGuideFailed(errCallback, code, msg) }
            .send()
    }


    /**
     * Defaults to true when the preference has never been written.
     */
    fun isVideoMuteSwitchOn(): Boolean {
        return CommonSettings.getInstance().getPreferences().getBoolean(SpKey.GAME_DETAIL_VIDEO_MUTE_SWITCH.name, true)
    }

    fun setVideoMuteSwitch(on: Boolean) {
        CommonSettings.getInstance().getPreferences().edit().putBoolean(SpKey.GAME_DETAIL_VIDEO_MUTE_SWITCH.name, on).apply()
    }

    /**
     * The two tip flags can only be set to true by this class, and both default to false. Once
     * set, they stay set in CommonSettings preferences.
     */
    fun setGangTabTipShown() {
        CommonSettings.getInstance().getPreferences().edit().putBoolean(SpKey.GAME_DETAIL_GANG_TAB_TIP_SHOWN.name, true).apply()
    }

    fun isGangTabTipShown(): Boolean {
        return CommonSettings.getInstance().getPreferences().getBoolean(SpKey.GAME_DETAIL_GANG_TAB_TIP_SHOWN.name, false)
    }

    fun setMatchTabTipShown() {
        CommonSettings.getInstance().getPreferences().edit().putBoolean(SpKey.GAME_DETAIL_MATCH_TAB_TIP_SHOWN.name, true).apply()
    }

    fun isMatchTabTipShown(): Boolean {
        return CommonSettings.getInstance().getPreferences().getBoolean(SpKey.GAME_DETAIL_MATCH_TAB_TIP_SHOWN.name, false)
    }

    /**
     * 请求游戏预约信息的网络 API 调用
     */
    fun requestReservation(
        id: String,
        callback: SimpleHttp.ResponseCallback<GameReservationResponse>?
    ) {
        val url =
            ApiUrls.buildUrl("/api/v2/user-reservations/%s", id)
        ReservationRequest(url)
            .setSuccessCallback { onReservationSuccess(callback, it) }
            .setErrorCallback { code, msg -> onReservationFailed(code, msg) }
            .send()
    }

    private fun onReservationSuccess(
        callback: SimpleHttp.ResponseCallback<GameReservationResponse>?,
        response: GameReservationResponse
    ) {
        if (callback != null) {
            callback.onSuccess(response)
        }
    }

    private fun onReservationFailed(code: Int, msg: String?) {
        Logger.warn(tag, "reserve game failed, code $code, msg $msg")
        // Shows the server message in an icon toast. This is the only feedback the user gets for a
        // failed reservation.
        ToastUtils.showIconToast(msg)
    }

    override fun requestCloudDeviceTab(
        callback: SimpleHttp.ResponseCallback<CloudDeviceTabInfo>?,
        errCallback: SimpleHttp.ErrorCallback?
    ) {
        // Success goes straight to the callback; only failures are logged by
        // onCloudDeviceTabFailed.
        val url = ApiUrls.buildUrl(LoginStore.toApiPath("cloud-devices"))
        CloudDeviceTabRequest(url)
            .setSuccessCallback(callback)
            .setErrorCallback { code, msg -> onCloudDeviceTabFailed(errCallback, code, msg) }
            .send()
    }

    private fun onCloudDeviceTabFailed(callback: SimpleHttp.ErrorCallback?, code: Int, msg: String?) {
        Logger.warn(tag, "get cloud device tab info, code $code, msg $msg")
        if (callback != null) {
            callback.onError(code, msg)
        }
    }

    fun requestTrialTimeRemain(
        gameCode: String,
        callback: SimpleHttp.ResponseCallback<TrialGameRemainResp>? = null,
        errCallback: SimpleHttp.ErrorCallback? = null
    ) {
        // The path is formatted with String.format first and then passed to buildUrl with no
        // arguments, unlike the other methods.
        val path = String.format("/api/v2/game_time_remain?game_code=%s", gameCode)
        val url = ApiUrls.buildUrl(path)
        TrialTimeRemainRequest(url)
            .setSuccessCallback(callback)
            .setErrorCallback { code, msg -> onTrialTimeRemainFailed(errCallback, code, msg) }
            .send()
    }

    private fun onTrialTimeRemainFailed(callback: SimpleHttp.ErrorCallback?, code: Int, msg: String?) {
        Logger.warn(tag, "get trial game limit time failed, code $code, msg $msg")
        if (callback != null) {
            callback.onError(code, msg)
        }
    }

    /**
     * Treats IUIPushService.isRunning as the auth check. When it returns false, the pending flag
     * is set so that onDataUpdate retries after a ResponseAuth arrives.
     */
    override fun triggerMainPageRecommendPush() {
        val isAuthed = ServiceLocator.getService<IUIPushService>("push", IUIPushService::class.java).isRunning()
        Logger.info(tag, "try trigger main page recommend push, authed $isAuthed")
        if (isAuthed) {
            // The flag is cleared before sending. A failed trigger is therefore only logged and is
            // not retried through onDataUpdate.
            recommendTriggerPending = false
            val url = ApiUrls.buildUrl("/api/v2/main_page_recommend_push/trigger")
            // No success callback is set, so the response body is not read.
            RecommendPushTriggerRequest(url)
                .setErrorCallback { code, msg -> onTriggerRecommendPushError(code, msg) }
                .send()
        } else {
            recommendTriggerPending = true
        }
    }

    private fun onTriggerRecommendPushError(code: Int, msg: String?) {
        Logger.error(tag, "triggerMainPageRecommendPush error", code, msg)
    }

    /**
     * Sends the dislike POST. The string response then decides whether the confirm dialog appears.
     */
    override fun dislikeMainPageRecommendPush(activity: Activity) {
        val url =
            ApiUrls.buildUrl("/api/v2/main_page_recommend_push/dislike")
        DislikePushRequest(url)
            .setStringCallback(fun(data: String) {
                onDislikeResponse(activity, data)
            })
            .setErrorCallback(fun(code: Int, error: String?) {
                onDislikeRecommendPushError(code, error)
            })
            .send()
    }

    private fun onDislikeResponse(activity: Activity, data: String) {
        try {
            // If pop_cancel is absent or false, or the body is not valid JSON, no dialog appears.
            // Parse errors are swallowed by the empty catch block.
            val shouldPopCancel = JSONObject(data).optBoolean("pop_cancel", false)
            if (shouldPopCancel) {
                // The show event is reported before the dialog is posted to the UI thread.
                ReportServiceHolder.getService().report("interested_push_close_show", null)
                CGApp.runOnUiThreadRunnable({
                    showDislikeDialog(activity)
                })
            }
        } catch (e: Exception) {
            // ignored
        }
    }

    private fun onDislikeRecommendPushError(
        code: Int,
        msg: String?
    ) {
        Logger.error(tag, "dislikeMainPageRecommendPush error", code, msg)
    }

    private fun showDislikeDialog(activity: Activity) {
        // Both buttons report interested_push_close_click with a type of confirm or cancel, then
        // send a subscribe request with a different flag.
        val dialog = DialogHelper.createConfirmDialog(activity,
            "温馨提示",
            "我对此类内容不感兴趣，关闭推送",
            getResString(StringIds.confirm),
            getResString(StringIds.cancel),
            { onDislikeConfirmClick(it) },
            { onDislikeCancelClick(it) })
        // Back presses and outside touches cannot close the dialog, so it ends only through one of
        // the two buttons. Each button sends exactly one subscribe request.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun onDislikeConfirmClick(view: View) {
        val data = HashMap<String, String>()
        data["type"] = "confirm"
        ReportServiceHolder.getService().report("interested_push_close_click", data)
        updateRecommendPushState(true)
    }

    private fun onDislikeCancelClick(view: View) {
        val data = HashMap<String, String>()
        data["type"] = "cancel"
        ReportServiceHolder.getService().report("interested_push_close_click", data)
        updateRecommendPushState(false)
    }

    /**
     * Confirm sends is_unsubscribe=true and cancel sends is_clear_dislike=true. Each request
     * carries exactly one of the two flags.
     */
    private fun updateRecommendPushState(unsubscribe: Boolean) {
        val url =
            ApiUrls.buildUrl("/api/v2/main_page_recommend_push/subscribe")
        val request = RecommendPushSubscribeRequest(url)
        if (unsubscribe) {
            request.putParam("is_unsubscribe", true)
        } else {
            request.putParam("is_clear_dislike", true)
        }
        // Only errors are handled; the success response is not read.
        request
            .setErrorCallback { code, msg -> onUpdateRecommendPushStateError(code, msg) }
            .send()
    }

    private fun onUpdateRecommendPushStateError(code: Int, msg: String?) {
        Logger.error(tag, "updateMainPageRecommendPushState error", code, msg)
    }

    /**
     * Any failure becomes a null text passed to the callback. The caller gets exactly one call
     * either way and must handle null.
     */
    private fun onStartGameTextFailed(callback: ParamCallback<String?>?, code: Int, msg: String?) {
        callback?.call(null)
    }

    /**
     * The body is read as a string and parsed by parseStartGameText, not decoded into a typed
     * model.
     */
    override fun requestStartGameText(callback: ParamCallback<String?>?) {
        val url = ApiUrls.buildUrl("/api/v2/user_start_game_text_view");
        StartGameTextRequest(url)
            .setStringCallback { data -> parseStartGameText(callback, data) }
            .setErrorCallback { code, msg -> onStartGameTextFailed(callback, code, msg) }
            .send()
    }

    private fun parseStartGameText(callback: ParamCallback<String?>?, data: String) {
        var text: String? = null
        try {
            // A missing text_str gives null through optStringOrDefault. Malformed JSON also leaves
            // text null, because the exception is caught.
            text = JSONObject(data).optStringOrDefault("text_str", null)
        } catch (e: Exception) {
            // ignored
        }

        // The success path delivers the text on the UI thread. The failure path in
        // onStartGameTextFailed calls the callback directly on whatever thread the error callback
        // uses.
        CGApp.runOnUiThread {
            callback?.call(text)
        }
    }


    // Simple Http Requests


    class GameDetailRequest(url: String) : SimpleHttp.GetRequest<GameInfo>(url)

    class GameListRequest(url: String) : SimpleHttp.GetRequest<GameInfoListResponse>(url)

    class MainRecommendRequest(url: String) : SimpleHttp.GetRequest<GameRecommendResp>(url)

    class QuitRecommendRequest(url: String) : SimpleHttp.GetRequest<List<GameQuitRecommendInfo>>(url)

    class GameNoticeRequest(url: String) : SimpleHttp.GetRequest<GameNoticeList>(url)

    class LiveTopGamesRequest(url: String) : SimpleHttp.GetRequest<LiveTopGames>(url)

    /**
     * Typed as the generic SimpleHttp.Response because the body is read through setStringCallback
     * and parsed by hand in parsePlayHistory.
     */
    class PlayHistoryRequest(url: String) : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

    class StartGameTextRequest(url: String) : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

    class StartGameVipGuideRequest(url: String) : SimpleHttp.GetRequest<StartGameVipGuideInfo>(url)

    /**
     * A POST, unlike the GET requests above, and the only request whose error path has no caller
     * callback.
     */
    class ReservationRequest(url: String) : SimpleHttp.PostRequest<GameReservationResponse>(url)

    class CloudDeviceTabRequest(url: String) : SimpleHttp.GetRequest<CloudDeviceTabInfo>(url)

    class TrialTimeRemainRequest(url: String) : SimpleHttp.GetRequest<TrialGameRemainResp>(url)

    /**
     * The three recommend-push requests are POSTs typed as SimpleHttp.Response. Their bodies are
     * either ignored or read as strings.
     */
    class RecommendPushTriggerRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    class DislikePushRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)

    class RecommendPushSubscribeRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)



}
