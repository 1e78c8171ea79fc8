/*
 * Builds each room call as a SimpleHttp GET or POST on an ApiUrls path, adds its parameters, and
 * sends it through one private send extension. That extension joins the caller's fail callback
 * with every error listener registered through addListener. Ids and mic indexes that name a
 * resource go into the URL path, and the other inputs go in as parameters. Calls whose reply is a
 * plain SimpleHttp.Response go through postSimple, which leaves out null parameters. Some
 * overrides, such as fetchRoomInfo, requestLiveRoom and requestBanners, reuse the request of
 * another method unchanged.
 */
package liveimpl

import android.view.View
import app.livegame.LiveRoomApi
import app.network.log.LiveGameRoomApi
import com.netease.android.cloudgame.api.livegame.model.GameDetailRecommendRoomResponse
import com.netease.android.cloudgame.api.livegame.model.GameRoomRecommendResp
import com.netease.android.cloudgame.api.livegame.model.InsideLiveFriend
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.api.livegame.model.LiveRoomRecommendResp
import com.netease.android.cloudgame.api.livegame.model.OutsideLiveFriend
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.plugin.export.data.GetRoomMembersResp
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.LiveRoomResp
import com.netease.android.cloudgame.plugin.export.data.LiveTicketResp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveChannelResp
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveRoomResp
import com.netease.android.cloudgame.plugin.livegame.data.LastCreateRoomResp
import com.netease.android.cloudgame.plugin.livegame.data.MultiPlayLiveGame
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The live room calls on the app server: room lists and recommendations, and the calls of one room.
 * Calls without a room id act on the room the account is in now, which the server keeps.
 */
class LiveGameRoomApiImpl : LiveGameRoomApi, LiveRoomApi {

    /**
     * inline plus reified makes T the caller's concrete type. The anonymous subclass records T in
     * its generic superclass, where a plain constructor call would erase it.
     */
    private inline fun <reified T> get(path: String): SimpleHttp.Request<T> =
        object : SimpleHttp.GetRequest<T>(ApiUrls.buildUrl(path)) {}

    private inline fun <reified T> post(path: String): SimpleHttp.Request<T> =
        object : SimpleHttp.PostRequest<T>(ApiUrls.buildUrl(path)) {}

    /**
     * In a copy-on-write set, listeners can be added or removed while a failure is being
     * delivered, and a listener added twice is held once.
     */
    private val listeners = CopyOnWriteArraySet<SimpleHttp.ErrorCallback>()

    /**
     * Every call in this class ends here. failCallback defaults to null for methods that take no
     * fail callback, so their failures reach only the listeners, if there are any.
     */
    private fun <T> SimpleHttp.Request<T>.send(
        callback: SimpleHttp.ResponseCallback<T>?, failCallback: SimpleHttp.ErrorCallback? = null
    ) {
        // Without listeners a call without a fail callback keeps SimpleHttp's own error toast.
        val fail = if (listeners.isEmpty()) failCallback else SimpleHttp.ErrorCallback { code, msg ->
            failCallback?.onError(code, msg)
            // Each listener hears every failure of every call sent through here, after the call's
            // own fail callback.
            listeners.forEach { it.onError(code, msg) }
        }
        setSuccessCallback(callback).setErrorCallback(fail).send()
    }

    override fun addListener(listener: SimpleHttp.ErrorCallback) {
        listeners.add(listener)
    }

    override fun removeListener(listener: SimpleHttp.ErrorCallback) {
        listeners.remove(listener)
    }

    /**
     * params are name-value pairs, and a pair with a null value is not sent at all. For example,
     * updateRoom with only name non-null posts just name.
     */
    private fun postSimple(path: String, vararg params: Pair<String, Any?>,
                           callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?,
                           failCallback: SimpleHttp.ErrorCallback? = null) {
        val request = post<SimpleHttp.Response>(path)
        params.forEach { (key, value) -> if (value != null) request.putParam(key, value) }
        request.send(callback, failCallback)
    }

    override fun createLiveRoom(
        name: String, roomType: Int, gameCode: String, greeting: String, password: String,
        groupTid: String, privilegeSwitch: Boolean,
        callback: SimpleHttp.ResponseCallback<CreateRoomResp>?, failCallback: SimpleHttp.ErrorCallback?
    ) {
        // Both create calls post to the same path. This one sends privilege_switch, where
        // createRoom sends is_public and option_exit_enabled.
        post<CreateRoomResp>("/api/v2/live_rooms").putParam("name", name).putParam("room_type", roomType)
            .putParam("game_code", gameCode).putParam("greeting", greeting).putParam("password", password)
            .putParam("group_tid", groupTid).putParam("privilege_switch", privilegeSwitch)
            .send(callback, failCallback)
    }

    override fun createRoom(
        name: String, roomType: Int, gameCode: String, greeting: String, password: String,
        isPublic: Boolean, groupTid: String, optionExitEnabled: Boolean,
        callback: SimpleHttp.ResponseCallback<CreateRoomResp>?, failCallback: SimpleHttp.ErrorCallback?
    ) {
        post<CreateRoomResp>("/api/v2/live_rooms").putParam("name", name).putParam("room_type", roomType)
            .putParam("game_code", gameCode).putParam("greeting", greeting).putParam("password", password)
            .putParam("is_public", isPublic).putParam("group_tid", groupTid)
            .putParam("option_exit_enabled", optionExitEnabled)
            .send(callback, failCallback)
    }

    override fun getLastCreateRoom(callback: SimpleHttp.ResponseCallback<LastCreateRoomResp>?) {
        get<LastCreateRoomResp>("/api/v2/live_rooms/last_created").send(callback)
    }

    override fun updateRoom(
        roomId: String, name: String?, password: String?, greetingTop: Boolean?, greeting: String?,
        notification: String?, coverImage: String?, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?,
        failCallback: SimpleHttp.ErrorCallback?
    ) {
        // greetingTop is a nullable Boolean, so null leaves greeting_top_setting out rather than
        // sending false.
        postSimple("/api/v2/live_rooms/$roomId", "name" to name, "password" to password,
            "greeting_top_setting" to greetingTop, "greet_text" to greeting, "notification" to notification,
            "cover_image" to coverImage, callback = callback, failCallback = failCallback)
    }

    override fun getRoomInfo(roomId: String, callback: SimpleHttp.ResponseCallback<GetRoomResp>?, failCallback: SimpleHttp.ErrorCallback?) {
        get<GetRoomResp>("/api/v2/live_rooms/$roomId").send(callback, failCallback)
    }

    override fun fetchRoomInfo(roomId: String, callback: SimpleHttp.ResponseCallback<GetRoomResp>?, failCallback: SimpleHttp.ErrorCallback?) {
        getRoomInfo(roomId, callback, failCallback)
    }

    override fun getCurrentRoom(callback: SimpleHttp.ResponseCallback<LiveRoomResp>?, failCallback: SimpleHttp.ErrorCallback?) {
        get<LiveRoomResp>("/api/v2/live_room").send(callback, failCallback)
    }

    override fun requestLiveRoom(callback: SimpleHttp.ResponseCallback<LiveRoomResp>?) {
        getCurrentRoom(callback)
    }

    override fun enterRoom(url: String, callback: SimpleHttp.ResponseCallback<LiveGameRoom>?, failCallback: SimpleHttp.ErrorCallback?) {
        // This takes a full URL instead of an ApiUrls path, so no base is added.
        object : SimpleHttp.GetRequest<LiveGameRoom>(url) {}.send(callback, failCallback)
    }

    override fun joinRoom(roomId: String, password: String?, callback: SimpleHttp.ResponseCallback<JoinLiveRoomResp>?, failCallback: SimpleHttp.ErrorCallback?) {
        val request = post<JoinLiveRoomResp>("/api/v2/live_rooms/$roomId/join")
        // Only a null password is left out; an empty one is still sent.
        if (password != null) {
            request.putParam("password", password)
        }
        request.send(callback, failCallback)
    }

    override fun leaveRoom(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/leave", callback = callback)
    }

    override fun closeRoom(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?) {
        postSimple("/api/v2/live_room/close", callback = callback, failCallback = failCallback)
    }

    override fun getRoomBanners(gameCode: String?, roomId: String?, callback: SimpleHttp.ResponseCallback<List<BannerInfo>>?) {
        val request = get<List<BannerInfo>>("/api/v2/live_room_banners")
        // Both filters are optional, and with both null the request carries no parameters.
        gameCode?.let { request.putParam("game_code", it) }
        roomId?.let { request.putParam("room_id", it) }
        request.send(callback)
    }

    override fun requestBanners(gameCode: String?, roomId: String?, callback: SimpleHttp.ResponseCallback<List<BannerInfo>>?) {
        getRoomBanners(gameCode, roomId, callback)
    }

    override fun getUserInfo(callback: SimpleHttp.ResponseCallback<UserInfoResponse>?) {
        get<UserInfoResponse>("/api/v2/users/@me").send(callback)
    }

    override fun fetchGameList(pageSize: Int, lastRank: Int, callback: SimpleHttp.ResponseCallback<List<MultiPlayLiveGame>>?, failCallback: SimpleHttp.ErrorCallback?) {
        // page_size and last_rank are always sent, even when zero.
        get<List<MultiPlayLiveGame>>("/api/v2/multi_play_live_games").putParam("page_size", pageSize)
            .putParam("last_rank", lastRank).send(callback, failCallback)
    }

    override fun getRoomMembers(page: Int, keyword: String?, callback: SimpleHttp.ResponseCallback<GetRoomMembersResp>?, failCallback: SimpleHttp.ErrorCallback?) {
        // The three member calls share one path and differ only in the query: page with an
        // optional keyword, count, or user_id.
        val request = get<GetRoomMembersResp>("/api/v2/live_room/members").putParam("page", page)
        keyword?.let { request.putParam("keyword", it) }
        request.send(callback, failCallback)
    }

    override fun getRoomMembers(count: Int, callback: SimpleHttp.ResponseCallback<GetRoomMembersResp>?) {
        get<GetRoomMembersResp>("/api/v2/live_room/members").putParam("count", count).send(callback)
    }

    override fun getRoomMember(userId: String, callback: SimpleHttp.ResponseCallback<GetRoomMembersResp>?) {
        get<GetRoomMembersResp>("/api/v2/live_room/members").putParam("user_id", userId).send(callback)
    }

    override fun shutUp(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        // shutUp and cancelShutUp post to the same path and differ only in mute being true or
        // false.
        postSimple("/api/v2/live_room/members/$userId/mute", "mute" to true, callback = callback)
    }

    override fun cancelShutUp(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/members/$userId/mute", "mute" to false, callback = callback)
    }

    override fun kickOut(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/members/$userId/kick", callback = callback)
    }

    override fun inviteMic(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?) {
        // The invited user goes in the body, while accept and reject below name no user and act on
        // the caller.
        postSimple("/api/v2/live_room/microphones/invite", "user_id" to userId, callback = callback, failCallback = failCallback)
    }

    override fun takeMic(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/microphones/take", "user_id" to userId, callback = callback)
    }

    override fun requestAgreeMic(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?) {
        postSimple("/api/v2/live_room/microphones/invite/accept", callback = callback, failCallback = failCallback)
    }

    override fun requestRejectMic(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?) {
        postSimple("/api/v2/live_room/microphones/invite/reject", callback = callback, failCallback = failCallback)
    }

    override fun lockMic(index: Int, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        // The mic index goes in the path, and lockMic and unlockMic differ only in locked.
        postSimple("/api/v2/live_room/microphones/$index/lock", "locked" to true, callback = callback)
    }

    override fun unlockMic(index: Int, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/microphones/$index/lock", "locked" to false, callback = callback)
    }

    override fun updateMicrophoneState(open: Boolean, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/microphone_state", "open" to open, callback = callback)
    }

    override fun takeControl(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        // takeControl always posts free=false with no room_id, while switchControl lets the caller
        // set both.
        postSimple("/api/v2/live_room/control", "user_id" to userId, "free" to false, callback = callback)
    }

    override fun switchControl(roomId: String, userId: String, free: Boolean, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/control", "room_id" to roomId, "user_id" to userId, "free" to free, callback = callback)
    }

    override fun requestControl(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/control_requests", callback = callback)
    }

    override fun acceptControlRequest(accountName: String?, accountId: String?, free: Boolean, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        // A null account name or id is left out by postSimple, so the server gets only what is
        // known.
        postSimple("/api/v2/live_room/control_requests/accept", "user_name" to accountName, "user_id" to accountId,
            "free" to free, callback = callback)
    }

    override fun rejectControlRequest(accountId: String?, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/control_requests/reject", "user_id" to accountId, callback = callback)
    }

    override fun checkGameLimit(gameCode: String, callback: SimpleHttp.ResponseCallback<Boolean>?, failCallback: SimpleHttp.ErrorCallback?) {
        // The three limit checks share one path and parse a Boolean. This one sends no scene,
        // checkOpenGameLimit adds the scene open_game, and checkRequestControlLimit adds the scene
        // request_control plus the host's user id.
        get<Boolean>("/api/v2/live_room_game_limit").putParam("game_code", gameCode).send(callback, failCallback)
    }

    override fun checkOpenGameLimit(gameCode: String, callback: SimpleHttp.ResponseCallback<Boolean>?, failCallback: SimpleHttp.ErrorCallback?) {
        get<Boolean>("/api/v2/live_room_game_limit").putParam("game_code", gameCode).putParam("scene", "open_game")
            .send(callback, failCallback)
    }

    override fun checkRequestControlLimit(gameCode: String, hostUserId: String, callback: SimpleHttp.ResponseCallback<Boolean>?, failCallback: SimpleHttp.ErrorCallback?) {
        get<Boolean>("/api/v2/live_room_game_limit").putParam("game_code", gameCode).putParam("scene", "request_control")
            .putParam("host_user_id", hostUserId).send(callback, failCallback)
    }

    override fun setHostProtect(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        // All five protection calls post to one path and differ by action. Only host and decline
        // also send a user_id.
        postSimple("/api/v2/live_room/protection", "user_id" to userId, "action" to "host", callback = callback)
    }

    override fun confirmProtect(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/protection", "action" to "confirm", callback = callback)
    }

    override fun declineProtection(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/protection", "user_id" to userId, "action" to "decline", callback = callback)
    }

    override fun answerProtectNotice(accept: Boolean, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        // accept chooses between the actions accept and refuse.
        postSimple("/api/v2/live_room/protection", "action" to if (accept) "accept" else "refuse", callback = callback)
    }

    override fun cancelRecycleAction(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/protection", "action" to "cancel_recycle", callback = callback)
    }

    override fun joinLiveChannel(type: Int, callback: SimpleHttp.ResponseCallback<JoinLiveChannelResp>?, failCallback: SimpleHttp.ErrorCallback?) {
        // joinLiveChannel posts to the same live_channel path that fetchLiveChannel reads with a
        // GET, and both parse a JoinLiveChannelResp.
        post<JoinLiveChannelResp>("/api/v2/live_room/live_channel").putParam("type", type).send(callback, failCallback)
    }

    override fun exitLiveChannel(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?) {
        postSimple("/api/v2/live_room/live_channel/leave", callback = callback)
    }

    override fun fetchLiveChannel(callback: SimpleHttp.ResponseCallback<JoinLiveChannelResp>?, failCallback: SimpleHttp.ErrorCallback?) {
        get<JoinLiveChannelResp>("/api/v2/live_room/live_channel").send(callback, failCallback)
    }

    override fun getLiveTicket(callback: SimpleHttp.ResponseCallback<LiveTicketResp>?) {
        get<LiveTicketResp>("/api/v2/live_room/live_ticket").send(callback)
    }

    override fun openLiveStream(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?, view: View?) {
        // Opening and closing share the path and differ only in open. view goes to
        // setLifecycleTarget and may be null.
        post<SimpleHttp.Response>("/api/v2/live_room/live_stream").putParam("open", true).setLifecycleTarget(view)
            .send(callback, failCallback)
    }

    override fun closeLiveStream(callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, failCallback: SimpleHttp.ErrorCallback?, view: View?) {
        post<SimpleHttp.Response>("/api/v2/live_room/live_stream").putParam("open", false).setLifecycleTarget(view)
            .send(callback, failCallback)
    }

    override fun getLiveGameRoomList(page: Int, size: Int, callback: SimpleHttp.ResponseCallback<List<LiveGameRoom>>, errorCb: SimpleHttp.ErrorCallback?) {
        // This GET pages the same path that the create calls post to.
        get<List<LiveGameRoom>>("/api/v2/live_rooms").putParam("page", page).putParam("size", size).send(callback, errorCb)
    }

    override fun getLiveRoomRecommend(page: Int, size: Int, gameCode: String?, gameItemType: String?,
                                      callback: SimpleHttp.ResponseCallback<LiveRoomRecommendResp>, errorCb: SimpleHttp.ErrorCallback?) {
        // game_code and game_item_type are added only when non-null.
        val request = get<LiveRoomRecommendResp>("/api/v2/live_room_recommend").putParam("page", page).putParam("size", size)
        gameCode?.let { request.putParam("game_code", it) }
        gameItemType?.let { request.putParam("game_item_type", it) }
        request.send(callback, errorCb)
    }

    /** The caller pages by the timestamp of the last friend it shows (0: from the first) and asks for size friends. */
    override fun getInsideLiveFriendList(timestamp: Long, size: Int, callback: SimpleHttp.ResponseCallback<List<InsideLiveFriend>>, errorCb: SimpleHttp.ErrorCallback) {
        get<List<InsideLiveFriend>>("/api/v2/live_friends/inside").putParam("timestamp", timestamp)
            .putParam("size", size).send(callback, errorCb)
    }

    override fun getOutsideLiveFriendList(page: Int, size: Int, callback: SimpleHttp.ResponseCallback<List<OutsideLiveFriend>>, errorCb: SimpleHttp.ErrorCallback) {
        // Unlike the inside list, which pages by timestamp, this list pages by page number.
        get<List<OutsideLiveFriend>>("/api/v2/live_friends/outside").putParam("page", page).putParam("size", size)
            .send(callback, errorCb)
    }

    override fun getGameRoomRecommend(gameCode: String, callback: SimpleHttp.ResponseCallback<GameRoomRecommendResp>, errorCb: SimpleHttp.ErrorCallback) {
        // This sends the same GET with the same parameter as getGameDetailRecommendRoom; the two
        // parse the reply into different types.
        get<GameRoomRecommendResp>("/api/v2/live_room_recommend/game").putParam("game_code", gameCode).send(callback, errorCb)
    }

    override fun getGameDetailRecommendRoom(gameCode: String, callback: SimpleHttp.ResponseCallback<GameDetailRecommendRoomResponse>, errorCb: SimpleHttp.ErrorCallback) {
        get<GameDetailRecommendRoomResponse>("/api/v2/live_room_recommend/game").putParam("game_code", gameCode)
            .send(callback, errorCb)
    }
}
