// Stand-in for the Haima cloud gaming SDK: the view a cloud game session is played in. There is
// no Haima cloud here: play() reports that the cloud is unavailable, file transfers fail and
// messages are not delivered, each reported on the main thread to the listeners the app set.
package com.haima.hmcp.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.haima.hmcp.beans.CloudFile;
import com.haima.hmcp.beans.ResolutionInfo;
import com.haima.hmcp.beans.UserInfo;
import com.haima.hmcp.beans.VideoDelayInfo;
import com.haima.hmcp.enums.CloudOperation;
import com.haima.hmcp.enums.DownloadMode;
import com.haima.hmcp.enums.ErrorType;
import com.haima.hmcp.enums.MessageType;
import com.haima.hmcp.listeners.CancelCallback;
import com.haima.hmcp.listeners.CloudOperationListener;
import com.haima.hmcp.listeners.DownloadCallback;
import com.haima.hmcp.listeners.HmcpPlayerListener;
import com.haima.hmcp.listeners.OnSendMessageListener;

import java.util.Collections;
import java.util.List;

public class HmcpVideoView extends FrameLayout {
    private static final String NO_CLOUD = "cloud service unavailable";
    private static final int ERROR_NO_CLOUD = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private HmcpPlayerListener playerListener;
    private CloudOperationListener operationListener;
    private ResolutionInfo curResolution;

    public HmcpVideoView(Context context) {
        super(context);
    }

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        this.playerListener = listener;
    }

    public void setCloudOperationListener(CloudOperationListener listener) {
        this.operationListener = listener;
    }

    public void setUserInfo(UserInfo userInfo) {
    }

    public void setConfigInfo(String configInfo) {
    }

    public void play() {
        play(null);
    }

    public void play(Bundle extras) {
        handler.post(() -> {
            if (playerListener != null) {
                playerListener.onError(ErrorType.CLOUD_UNAVAILABLE, NO_CLOUD);
            }
        });
    }

    public void reconnection() {
        play(null);
    }

    public void exitQueue() {
        handler.post(() -> {
            if (playerListener != null) {
                playerListener.onExitQueue();
            }
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRestart(int playTime) {
    }

    public void onDestroy() {
        release();
    }

    public void resetInputTimer() {
    }

    public void handlePermissionResult(String permission, boolean granted) {
    }

    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        return new VideoDelayInfo();
    }

    public ResolutionInfo getCurResolution() {
        return curResolution;
    }

    public void onSwitchResolution(int level, ResolutionInfo resolution, int rate) {
        curResolution = resolution;
    }

    public void sendMessage(String payload, MessageType type, OnSendMessageListener listener) {
        handler.post(() -> listener.result(false, null));
    }

    public void upload(CloudFile file) {
        reportError(CloudOperation.UPLOAD);
    }

    public void cancelUpload() {
        handler.post(() -> {
            if (operationListener != null) {
                operationListener.onCancel(CloudOperation.UPLOAD);
            }
        });
    }

    public void download(CloudFile file) {
        reportError(CloudOperation.DOWNLOAD);
    }

    public void download(List<CloudFile> files, DownloadMode mode, DownloadCallback callback) {
        handler.post(() -> callback.onDownloadFail(ERROR_NO_CLOUD, NO_CLOUD));
    }

    public void cancelDownload() {
    }

    public void cancelDownload(CloudFile file, CancelCallback callback) {
        handler.post(() -> callback.onCanceled(Collections.singletonList(file)));
    }

    private void reportError(CloudOperation operation) {
        handler.post(() -> {
            if (operationListener != null) {
                operationListener.onError(operation, NO_CLOUD);
            }
        });
    }
}
