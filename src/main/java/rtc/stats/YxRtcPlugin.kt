/*
 * Runs a live room's voice channel on the NERtc engine and passes engine events to the RoomApi
 * presenter. joinChannel is the entry point. It fetches the presenter, records a new ChannelInfo,
 * initializes the engine once, sets the role and audio profile, and joins. It then reapplies the
 * mic, remote-audio and remote-video settings that callers may have stored before initialization.
 * RtcCallback forwards join, leave, error and volume events to room and schedules delayed
 * disconnect reports over HTTP. onCallEnd clears channelInfo and leaves the channel, and release
 * shuts the engine down and clears initialized so the next joinChannel sets it up again.
 */
package rtc.stats

import android.content.pm.PackageManager
import com.netease.android.cloudgame.network.ApiUrls
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import app.activityresult.ApplicationHolder
import app.contract.PresenterProvider
import app.contract.RoomApi
import app.contract.Timer
import app.contract.UserInfoService
import app.contract.VideoCallController
import app.res2.PluginBase
import app.res2.ServiceLocator
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.utils.StorageUtil
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.lava.nertc.sdk.NERtcCallbackEx
import com.netease.lava.nertc.sdk.NERtcEx
import com.netease.lava.nertc.sdk.NERtcOption
import com.netease.lava.nertc.sdk.NERtcParameters
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType
import com.netease.lava.nertc.sdk.video.NERtcVideoView
import logging.Logger

class YxRtcPlugin : PluginBase(), VideoCallController {

    companion object {
        private const val TAG = "PluginYXRTC"
    }

    /**
     * Volatile so a read on another thread sees the latest write from initEngine or release; it
     * becomes true only after init got past the app key check.
     */
    @Volatile
    private var initialized: Boolean = false

    /**
     * Created once and never reset, so reinitializing after release hands the engine the same
     * callback instance.
     */
    private var callback: RtcCallback? = null

    /**
     * Written by setVideoEnabled and read only in joinChannel: true picks setAudioProfile(0, 1),
     * false picks (5, 2), which is the profile initEngine also sets.
     */
    private var speechMode: Boolean = false

    /**
     * remoteUid and remoteView together form the pending remote video target; bindVideoView sets
     * both, startRemotePlay clears only the view after a successful subscribe, and onCallStart
     * clears both.
     */
    private var remoteUid: Long? = null
    private var remoteView: NERtcVideoView? = null

    /**
     * Last value passed to setMicEnabled, reapplied by joinChannel once the engine is ready.
     */
    private var micEnabled: Boolean = false

    /**
     * The token is only a constructor parameter and is not kept; channel and account are read by
     * the disconnect and error reports.
     */
    class ChannelInfo(token: String?, val channel: String?, val account: Long?)

    /**
     * As an inner class, every handler reads the plugin's current room and channelInfo at the
     * moment the event arrives; most events are only logged.
     */
    inner class RtcCallback : NERtcCallbackEx {
        private val tag = "GlobalLiveRtcCallback"

        override fun onJoinChannel(result: Int, channelid: Long, elapsed: Long) {
            Logger.info(tag, "onJoinChannel, errCode " + result + ", channelId " + channelid)
            room?.updateRoomTime(result, channelid)
            // reportEngineError skips result 0, so only failed joins reach room.reportError.
            reportEngineError(result, "onJoinChannel")
        }

        override fun onLeaveChannel(result: Int) {
            Logger.info(tag, "onLeaveChannel, errCode " + result)
            room?.setVolume(result)
            reportEngineError(result, "onLeaveChannel")
        }

        override fun onDisconnect(reason: Int) {
            Logger.info(tag, "onDisconnect, errCode " + reason)
            // A disconnect with no current join has nothing to attribute it to, so it is dropped.
            val channelInfo = channelInfo ?: return
            // Capacity 9 matches the most entries put below: code, scene, account and six room
            // fields.
            val param: HashMap<String, Any> = HashMap<String, Any>(9).apply {
                // The engine reason is shifted into its own code range, e.g. reason 3 is sent as
                // 300003.
                put("code", 300000 + reason)
                put("scene", "rtc-onDisconnect")
                channelInfo.account?.let { put("account", it.toString()) }
                // Room fields are added only when non-null, and liveCid is sent as a string.
                room?.roomInfo?.let { resp ->
                    resp.rtmpPullUrl?.let { put("rtmp_url", it) }
                    resp.hostUserId?.let { put("host_user_id", it) }
                    resp.gameName?.let { put("game_name", it) }
                    resp.liveCid?.let { put("live_cid", it.toString()) }
                    resp.name?.let { put("room_name", it) }
                    resp.roomId?.let { put("room_id", it) }
                }
            }
            reportDisconnect(param, channelInfo)
        }

        override fun onError(reason: Int) {
            Logger.info(tag, " onError " + reason)
            room?.reportError(reason, "rtc-onError", channelInfo?.account)
        }

        override fun onWarning(reason: Int) {
            Logger.info(tag, " onWarning " + reason)
        }

        override fun onReJoinChannel(errCode: Int, channelId: Long) {
            Logger.info(tag, "onReJoinChannel, errCode " + errCode + " channelId " + channelId)
        }

        override fun onReconnectingStart() {
            Logger.info(tag, " onReconnectingStart")
        }

        override fun onUserJoined(uid: Long) {
            Logger.info(tag, "onUserJoined " + uid)
        }

        override fun onUserLeave(uid: Long, reason: Int) {
            Logger.info(tag, "onUserLeave " + uid)
        }

        override fun onUserAudioStart(uid: Long) {
            Logger.info(tag, "onUserAudioStart " + uid)
        }

        override fun onUserAudioStop(uid: Long) {
            Logger.info(tag, "onUserAudioStop " + uid + " ")
        }

        override fun onUserVideoStart(uid: Long, maxProfile: Int) {
            Logger.info(tag, "onUserVideoStart " + uid + ", profile " + maxProfile)
            // Playback starts only for the uid bound by bindVideoView; startRemotePlay still needs
            // a view and an initialized engine.
            if (remoteUid == uid) {
                startRemotePlay()
            }
        }

        override fun onUserVideoStop(uid: Long) {
            Logger.info(tag, "onUserVideoStop " + uid)
            // This unsubscribes the high stream for any uid whose video stops, not only remoteUid.
            NERtcEx.getInstance().subscribeRemoteVideoStream(uid,
                NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, false)
        }

        override fun onFirstAudioDataReceived(uid: Long) {
            Logger.info(tag, "onFirstAudioData " + uid)
        }

        override fun onFirstAudioFrameDecoded(uid: Long) {
            Logger.info(tag, "onFirstAudioFrame " + uid)
        }

        override fun onFirstVideoDataReceived(uid: Long) {
            Logger.info(tag, "onFirstVideoData " + uid)
        }

        override fun onFirstVideoFrameDecoded(uid: Long, width: Int, height: Int) {
            Logger.info(tag, "onFirstVideoFrame " + uid + ", width " + width +
                ", height " + height)
        }

        override fun onUserAudioMute(uid: Long, muted: Boolean) {
            Logger.info(tag, "onUserAudioMute " + uid + ", muted " + muted)
        }

        override fun onUserVideoMute(uid: Long, muted: Boolean) {
            Logger.info(tag, "onUserVideoMute " + uid + ", muted " + muted)
        }

        override fun onUserSubStreamVideoStart(uid: Long, maxProfile: Int) {
            Logger.info(tag, "onUserSubStreamVideoStart " + uid + " " + maxProfile)
        }

        override fun onUserSubStreamVideoStop(uid: Long) {
            Logger.info(tag, "onUserSubStreamVideoStop " + uid)
        }

        override fun onUserVideoProfileUpdate(uid: Long, maxProfile: Int) {
            Logger.info(tag, "onUserVideoUpdate " + uid + ", profile " + maxProfile)
        }

        override fun onAudioEffectFinished(effect: Int) {
            Logger.info(tag, "onAudioEffectFinished, effect " + effect)
        }

        override fun onVideoDeviceStageChange(deviceState: Int) {
            Logger.info(tag, "onVideoDeviceStageChange, state " + deviceState)
        }

        override fun onAudioDeviceChanged(selected: Int) {
            Logger.info(tag, "onAudioDeviceChanged, selected " + selected)
        }

        override fun onAudioDeviceStateChange(deviceType: Int, deviceState: Int) {
            Logger.info(tag, "onAudioDeviceStateChange, deviceType " + deviceType + " " + deviceState)
        }

        override fun onAudioMixingStateChanged(reason: Int) {
            Logger.info(tag, "onAudioMixingStateChanged, errorCode " + reason)
        }

        override fun onLocalAudioVolumeIndication(volume: Int) {
            // Zero or negative levels are ignored, so room only sees updates while there is sound.
            if (volume <= 0) {
                return
            }
            room?.setRoomType(volume)
        }

        override fun onRemoteAudioVolumeIndication(
            speakers: Array<NERtcAudioVolumeInfo>?,
            totalVolume: Int
        ) {
            if (speakers == null || speakers.isEmpty()) {
                return
            }
            // Null, empty or all-silent lists are dropped; otherwise the whole list, silent
            // entries included, becomes a uid-to-volume map, e.g. [(7, 0), (9, 40)] gives {7=0,
            // 9=40}, and a repeated uid keeps its last volume.
            val hasIndication: Boolean = speakers.any {
                it.volume > 0
            }
            if (!hasIndication) {
                return
            }
            room?.setSeatMap(speakers.associateTo(HashMap<Long, Int>()) { it.uid to it.volume })
        }

        override fun onAudioMixingTimestampUpdate(timestampMs: Long) {
            Logger.info(tag, "onAudioMixingTimestampUpdate, timestamp " + timestampMs)
        }

        override fun onCameraFocusChanged(rect: Rect) {
            Logger.info(tag, "onCameraFocusChanged " + rect)
        }

        override fun onCameraExposureChanged(rect: Rect) {
            Logger.info(tag, "onCameraExposureChanged " + rect)
        }

        override fun onLiveStreamState(taskId: String, pushUrl: String, liveState: Int) {
            Logger.info(tag,
                "onLiveStreamState, taskId " + taskId + " pushUrl " + pushUrl + " state " + liveState)
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            Logger.info(tag, "onConnectionStateChanged, " + state + " " + reason)
        }

        override fun onRecvSEIMsg(uid: Long, seiMsg: String?) {
            Logger.info(tag, "onRecvSEIMsg $uid $seiMsg")
        }

        override fun onClientRoleChange(oldRole: Int, newRole: Int) {
            Logger.info(tag, " onClientRoleChange " + oldRole + ", " + newRole)
        }

        override fun onConnectionTypeChanged(newConnectionType: Int) {
            Logger.info(tag, "onConnectionTypeChanged, connectionType " + newConnectionType)
        }

        // Reports after a delay, only while the same channel is still active and the user is host or speaker;
        // a failed report is scheduled again.
        private fun reportDisconnect(param: HashMap<String, Any>, channelInfo: ChannelInfo) {
            // No report is scheduled for a join that had no channel name.
            if (channelInfo.channel == null) {
                return
            }
            // The conditions are checked when the 5000 ms delay ends on the app handler, not at
            // disconnect time, so onCallEnd, a new join or a role change within that window drops
            // the report.
            CGApp.getHandler().postDelayed({
                // ChannelInfo is not a data class, so == compares identity; every joinChannel
                // makes a new instance, and reports from an earlier join are dropped even when the
                // channel name matches.
                if (this@YxRtcPlugin.channelInfo != null &&
                    this@YxRtcPlugin.channelInfo == channelInfo &&
                    (room?.roomStatus == LiveRoomStatus.HOST || room?.roomStatus == LiveRoomStatus.SPEAKER)
                    && room?.roomInfo != null
                    && channelInfo.channel == room?.roomInfo?.channelName
                ) {
                    Logger.info(tag, "try report disconnect")
                    val url = ApiUrls.buildUrl("/api/v1/client-errors")
                    object : SimpleHttp.Request<SimpleHttp.Response>(url) {
                        init {
                            params.putAll(param)
                            // A failed request calls reportDisconnect again, which waits another
                            // 5000 ms and rechecks every condition; retries stop only when those
                            // checks fail, and there is no retry count.
                            errorCallback = SimpleHttp.ErrorCallback { _, _ ->
                                reportDisconnect(param, channelInfo)
                            }
                            successCallback = SimpleHttp.ResponseCallback {
                                // On success the reported channel name is passed to
                                // room.setRoomId.
                                room?.setRoomId(channelInfo.channel)
                            }
                        }
                    }.send()
                }
            }, 5000)
        }

        private fun reportEngineError(errorCode: Int, scene: String) {
            // Code 0 means success and is not reported; other codes go to room with the scene
            // prefixed, e.g. onLeaveChannel becomes rtc-onLeaveChannel.
            if (errorCode != 0) {
                room?.reportError(errorCode, "rtc-$scene", channelInfo?.account)
            }
        }
    }

    private fun initEngine() {
        // Makes repeated joinChannel calls skip setup; release resets the flag so the next call
        // runs the full setup.
        if (initialized) {
            Logger.info(TAG, "already init skip this request")
            return
        }
        val key = getAppKey()
        // With no key the flag stays false, and the methods guarded by initialized keep skipping
        // their SDK calls.
        if (key.isNullOrEmpty()) {
            Logger.warn(TAG, "appKey is null, check your param before call this function")
            return
        }

        try {
            // A load failure that throws an Exception is logged and setup continues.
            System.loadLibrary("nertc_sdk")
        } catch (e: Exception) {
            Logger.error(TAG, e)
        }

        val params = NERtcParameters()
        params.set(NERtcParameters.KEY_PUBLISH_SELF_STREAM, true)
        NERtcEx.getInstance().setParameters(params)
        NERtcEx.getInstance().setChannelProfile(1)
        NERtcEx.getInstance().setAudioProfile(5, 2)

        if (callback == null) {
            callback = RtcCallback()
        }
        // callback!! holds because it was assigned just above when null.
        NERtcEx.getInstance().init(CGApp.getApplication(), key, callback!!, NERtcOption().apply {
            // The SDK log level is 2 above TIRAMISU and 6 otherwise; logDir is the account's
            // storage directory when an account name and that directory both exist, else it is
            // left unset.
            logLevel = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                2
            } else {
                6
            }
            val accountName = ServiceLocator.get(UserInfoService::class.java).accountName
            if (accountName != null) {
                StorageUtil.getDir(accountName)?.let { logDir = it.absolutePath }
            }
        })

        // localAudio is enabled on every successful init, before the flag is set.
        localAudio.setEnabled(true)
        initialized = true
    }

    /**
     * Reads the engine's private mStatus and treats 2 or 3 as joined; a missing field, a non-Int
     * value or any other reflection exception is logged and yields false.
     */
    private fun isJoined(): Boolean {
        try {
            // the engine's status is only reachable through reflection
            val clazz = NERtcEx.getInstance().javaClass
            val field = clazz.getDeclaredField("mStatus")
            field.isAccessible = true
            val status = field.get(NERtcEx.getInstance()) as Int
            Logger.info(TAG, "status $status")
            if (status == 2 || status == 3) {
                return true
            }
        } catch (e: Exception) {
            Logger.error(TAG, e)
        }
        return false
    }

    private fun getAppKey(): String? {
        // The value stored under AccountKey.YUNXIN_APP_KEY comes first; the manifest meta-data key
        // is read only when that value is null or empty, and a missing meta-data bundle throws, is
        // logged, and leaves key unchanged.
        var key = ServiceLocator.get(UserInfoService::class.java).loadAvatarUrl(AccountKey.YUNXIN_APP_KEY)
        if (TextUtils.isEmpty(key)) {
            try {
                val applicationInfo = CGApp.getApplication().packageManager.getApplicationInfo(
                    CGApp.getApplication().packageName, PackageManager.GET_META_DATA)
                key = applicationInfo.metaData.getString("com.netease.nim.appKey")
            } catch (e: Exception) {
                Logger.error(TAG, e, "read AppKey with exception")
            }
        }
        Logger.info(TAG, "appKey: $key")
        return key
    }

    /**
     * Needs both a uid and a view. It is called from bindVideoView, joinChannel and
     * onUserVideoStart, whichever comes last with everything ready.
     */
    private fun startRemotePlay() {
        if (!initialized) {
            Logger.info(TAG, "not init,skipping realStartPlay")
            return
        }
        val uid = remoteUid
        val view = remoteView
        if (uid == null || view == null) {
            return
        }
        // Both calls run on every attempt; only a subscribe result of 0 clears remoteView, so
        // after a failure the view stays for the next trigger, and remoteUid stays set either way.
        val setupRet = NERtcEx.getInstance().setupRemoteVideoCanvas(view, uid)
        val subscribeRet = NERtcEx.getInstance()
            .subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true)
        if (subscribeRet == 0) {
            remoteView = null
        }
        Logger.info(TAG, "start play uid:$uid setupRet:$setupRet ret:$subscribeRet")
    }

    /**
     * Undoes startRemotePlay: it detaches the canvas, unsubscribes the high stream and clears both
     * remote fields, so onUserVideoStart cannot restart playback until bindVideoView runs again.
     */
    override fun onCallStart() {
        if (!initialized) {
            Logger.info(TAG, "not init,skipping stopPlay")
            return
        }
        val uid = remoteUid
        if (uid == null) {
            Logger.info(TAG, "fail to stop play null uid")
            return
        }
        Logger.info(TAG, "stop play uid:$uid")
        NERtcEx.getInstance().setupRemoteVideoCanvas(null, uid)
        NERtcEx.getInstance()
            .subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, false)
        remoteView = null
        remoteUid = null
    }

    override fun onCallEnd() {
        // Cleared first, even when uninitialized, so any pending disconnect report fails its
        // identity check and is dropped.
        channelInfo = null
        if (!initialized) {
            Logger.info(TAG, "not init,skipping leaveChannel")
            return
        }
        // These calls also store mic off and remote audio off as preferences, so the next
        // joinChannel reapplies them unless callers change them first.
        setMicEnabled(false)
        switchCamera(false)
        // Uses the same 500 interval that joinChannel enables.
        NERtcEx.getInstance().enableAudioVolumeIndication(false, 500)
        NERtcEx.getInstance().leaveChannel()
    }

    /**
     * Remote-audio subscription preference, true until first changed; switchCamera writes it and
     * joinChannel reapplies it.
     */
    private var audioSubscribeAll = true
    override fun switchCamera(enabled: Boolean): Int {
        // Stored before the init check so joinChannel can apply it later; returns -1 when not
        // initialized.
        audioSubscribeAll = enabled
        if (!initialized) {
            Logger.info(TAG, "not init,skipping subscribeAllRemoteAudioStreams")
            return -1
        }
        Logger.info(TAG, "AudioSubscribeAll $enabled")
        return NERtcEx.getInstance().subscribeAllRemoteAudioStreams(enabled)
    }

    override fun setMicEnabled(enabled: Boolean) {
        // Kept even when not initialized, for joinChannel to apply.
        micEnabled = enabled
        if (!initialized) {
            Logger.info(TAG, "not init,skipping openLocalMicrophone", enabled)
            return
        }
        // Disabling both mutes the stream and sets recording volume to 0; enabling unmutes and
        // restores 100.
        NERtcEx.getInstance().muteLocalAudioStream(!enabled)
        NERtcEx.getInstance().adjustRecordingSignalVolume(if (enabled) 100 else 0)
    }

    /**
     * Fetched anew on every joinChannel; callbacks use null-safe calls, so events before the first
     * join are not forwarded.
     */
    private var room: RoomApi? = null

    /**
     * getCallState returns this same instance every time; initEngine enables it.
     */
    private val localAudio = LocalAudioController()
    override fun getCallState(): Timer {
        return localAudio
    }

    /**
     * Replaced by a new instance on each joinChannel and cleared by onCallEnd; its identity tells
     * reportDisconnect whether the join it saw is still current.
     */
    private var channelInfo: ChannelInfo? = null

    override fun joinChannel(broadcaster: Boolean, key: String?, channel: String?, account: Long?): Boolean {
        // room and channelInfo are replaced before the arguments are checked, so a call with a
        // missing key, channel or account still overwrites them.
        room = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig()
        channelInfo = ChannelInfo(key, channel, account)
        initEngine()
        // The audio profile is reapplied on every join from speechMode, so setVideoEnabled takes
        // effect at the next join.
        if (speechMode) {
            Logger.info(TAG, "set audio profile to speech")
            NERtcEx.getInstance().setAudioProfile(0, 1)
        } else {
            Logger.info(TAG, "set audio profile to music")
            NERtcEx.getInstance().setAudioProfile(5, 2)
        }
        if (key == null || channel == null || account == null) {
            Logger.info(TAG,
                "fail to join channel,token:${if (key == null) "null" else "***"} channel:$channel account:$account")
            return false
        }

        // broadcaster false maps to role 1 and true to role 0; the setClientRole result is only
        // logged.
        val role = if (!broadcaster) {
            1
        } else {
            0
        }
        Logger.info(TAG,
            "set rtc role = ${NERtcEx.getInstance().setClientRole(role)}")

        val ret = NERtcEx.getInstance().joinChannel(key, channel.nullToEmpty(), account)
        Logger.info(TAG, "audience joinChannel = $ret")
        // A nonzero joinChannel result is accepted when isJoined reports the engine already in a
        // channel, so a repeated join still reapplies the settings below.
        if (!isJoined() && ret != 0) {
            return false
        }
        if (isJoined()) {
            Logger.info(TAG, "audience has already join channel $channel")
        }
        NERtcEx.getInstance().enableEarback(false, 0)
        // These indications drive onLocalAudioVolumeIndication and onRemoteAudioVolumeIndication,
        // which pass levels on to room.
        NERtcEx.getInstance().enableAudioVolumeIndication(true, 500)

        // Preferences set before initialization or before this join take effect now, and a view
        // bound earlier starts playing.
        switchCamera(audioSubscribeAll)
        setMicEnabled(micEnabled)
        startRemotePlay()
        return true
    }

    override fun setVideoEnabled(enable: Boolean) {
        // Only stores the flag; nothing reaches the engine until the next joinChannel.
        speechMode = enable
    }

    override fun release() {
        if (!initialized) {
            Logger.info(TAG, "not init,skipping release")
            return
        }
        // callback and the stored preferences are kept, so a later joinChannel reinitializes with
        // them.
        NERtcEx.getInstance().release()
        initialized = false
    }

    override fun bindVideoView(userId: Long?, view: NERtcVideoView?) {
        // A null uid or view is ignored and leaves any earlier binding as it was.
        if (userId == null || view == null) {
            Logger.info(TAG, "fail to start play null request $userId $view")
            return
        }
        // Kept before the init check, so a later joinChannel starts playback with it.
        remoteUid = userId
        remoteView = view
        if (!initialized) {
            Logger.info(TAG, "not init,skipping startPlay", userId)
            return
        }
        startRemotePlay()
    }

    /**
     * install and uninstall do nothing; engine setup happens on the first joinChannel.
     */
    override fun install() {
    }

    override fun uninstall() {
    }

}
