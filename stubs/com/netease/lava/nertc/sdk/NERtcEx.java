// Stand-in for the maker's RTC SDK (NERtc). There is no media server here: joining a channel
// succeeds locally with no other users in it, nothing is captured or played, and the join and
// leave results reach the callback on the main thread. mStatus holds the engine state (0 idle,
// 1 initialized, 2 joined), which the app reads by reflection.
package com.netease.lava.nertc.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

public class NERtcEx {
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_INITIALIZED = 1;
    private static final int STATUS_JOINED = 2;
    private static final int ERR_INVALID_STATE = 30005;
    private static final NERtcEx instance = new NERtcEx();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mStatus = STATUS_IDLE;
    private NERtcCallbackEx callback;

    private NERtcEx() {
    }

    public static NERtcEx getInstance() {
        return instance;
    }

    public synchronized int init(Context context, String appKey, NERtcCallbackEx callback, NERtcOption option) {
        if (appKey == null || appKey.isEmpty()) {
            return ERR_INVALID_STATE;
        }
        this.callback = callback;
        mStatus = STATUS_INITIALIZED;
        return 0;
    }

    public synchronized void release() {
        mStatus = STATUS_IDLE;
        callback = null;
    }

    public synchronized int joinChannel(String token, String channelName, long uid) {
        if (mStatus != STATUS_INITIALIZED) {
            return ERR_INVALID_STATE;
        }
        mStatus = STATUS_JOINED;
        long channelId = channelName.hashCode() & 0xffffffffL;
        long start = SystemClock.elapsedRealtime();
        NERtcCallbackEx cb = callback;
        handler.post(() -> cb.onJoinChannel(0, channelId, SystemClock.elapsedRealtime() - start));
        return 0;
    }

    public synchronized int leaveChannel() {
        if (mStatus != STATUS_JOINED) {
            return ERR_INVALID_STATE;
        }
        mStatus = STATUS_INITIALIZED;
        NERtcCallbackEx cb = callback;
        handler.post(() -> cb.onLeaveChannel(0));
        return 0;
    }

    public int setParameters(NERtcParameters parameters) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setupRemoteVideoCanvas(NERtcVideoView view, long uid) {
        return 0;
    }

    /** No remote user is ever in the channel, so subscribing to one fails. */
    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType type, boolean subscribe) {
        return subscribe ? ERR_INVALID_STATE : 0;
    }

    public int subscribeAllRemoteAudioStreams(boolean subscribe) {
        return 0;
    }

    public int muteLocalAudioStream(boolean mute) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public synchronized int enableLocalAudio(boolean enabled) {
        return mStatus == STATUS_IDLE ? ERR_INVALID_STATE : 0;
    }

    public int enableEarback(boolean enabled, int volume) {
        return 0;
    }

    public int enableAudioVolumeIndication(boolean enable, int interval) {
        return 0;
    }
}
