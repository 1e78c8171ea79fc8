// Stand-in for the Haima cloud gaming SDK: the events of a cloud game session.
package com.haima.hmcp.listeners;

import com.haima.hmcp.beans.Message;
import com.haima.hmcp.enums.CloudPlayerKeyboardStatus;
import com.haima.hmcp.enums.ErrorType;
import com.haima.hmcp.enums.NetWorkState;

public interface HmcpPlayerListener {
    void HmcpPlayerStatusCallback(String statusJson);

    void onSuccess();

    void onError(ErrorType errorType, String msg);

    void onPlayerError(String code, String msg);

    void onExitQueue();

    void onMessage(Message message);

    void onNetworkChanged(NetWorkState state);

    void onSceneChanged(String sceneJson);

    void onInterceptIntent(String intentJson);

    void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status);

    void onCloudDeviceStatus(String deviceStatus);

    void onAccProxyConnectStateChange(int status);

    void onPlayStatus(int playStatus, long waitingCount, String waitingTime);

    void onInputMessage(String message);

    void onInputDevice(int type, int status);

    void onSwitchConnectionCallback(int netType, int fecRatio);

    void onPermissionNotGranted(String permission);
}
