// Stand-in for the maker's RTC SDK (NERtc): the engine's event callbacks.
package com.netease.lava.nertc.sdk;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

public interface NERtcCallbackEx {
    void onJoinChannel(int result, long channelId, long elapsed);

    void onLeaveChannel(int result);

    void onDisconnect(int reason);

    void onError(int code);

    void onWarning(int code);

    void onReJoinChannel(int result, long channelId);

    void onReconnectingStart();

    void onUserJoined(long uid);

    void onUserLeave(long uid, int reason);

    void onUserAudioStart(long uid);

    void onUserAudioStop(long uid);

    void onUserVideoStart(long uid, int maxProfile);

    void onUserVideoStop(long uid);

    void onFirstAudioDataReceived(long uid);

    void onFirstAudioFrameDecoded(long uid);

    void onFirstVideoDataReceived(long uid);

    void onFirstVideoFrameDecoded(long uid, int width, int height);

    void onUserAudioMute(long uid, boolean muted);

    void onUserVideoMute(long uid, boolean muted);

    void onUserSubStreamVideoStart(long uid, int maxProfile);

    void onUserSubStreamVideoStop(long uid);

    void onUserVideoProfileUpdate(long uid, int maxProfile);

    void onAudioEffectFinished(int effectId);

    void onVideoDeviceStageChange(int deviceState);

    void onAudioDeviceChanged(int selected);

    void onAudioDeviceStateChange(int deviceType, int deviceState);

    void onAudioMixingStateChanged(int reason);

    void onLocalAudioVolumeIndication(int volume);

    void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume);

    void onAudioMixingTimestampUpdate(long timestampMs);

    void onCameraFocusChanged(Rect rect);

    void onCameraExposureChanged(Rect rect);

    void onLiveStreamState(String taskId, String pushUrl, int liveState);

    void onConnectionStateChanged(int state, int reason);

    void onRecvSEIMsg(long uid, String seiMsg);

    void onClientRoleChange(int oldRole, int newRole);

    void onConnectionTypeChanged(int newConnectionType);
}
