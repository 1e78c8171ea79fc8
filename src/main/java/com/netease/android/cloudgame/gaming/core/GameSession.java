package com.netease.android.cloudgame.gaming.core;

import android.graphics.Matrix;
import android.graphics.Point;

import app.gameview.RtcClient;
import app.keymapping.KeyMappingController;
import app.websocket.WebSocketManager;

import java.util.List;

import stats.StatsHost;

/**
 * One game session, covering connection lifecycle, input routing, resolution, settings and stats
 * reporting behind a single interface.
 */
public interface GameSession {

    /**
     * Gives access to the RtcClient held by the implementing object.
     */
    interface SurfaceHolder2 {
        RtcClient getRtcClient();
    }

    boolean setup(RuntimeRequest request);

    void setRtcClient(RtcClient client);

    GameInputHandler getInputHandler();

    void start();

    void stop();

    void pause();

    ResolutionController getResolutionController();

    void resume();

    void reconnect();

    void onNetworkChanged(boolean isNetworkAvailable);

    RuntimeRequest getRuntimeRequest();

    /**
     * The list is later copied into the auth payload built from RuntimeRequest.
     */
    void setDisableCodecs(List<String> disableCodecs);

    void connect(Runnable onSuccess);

    void probeNetwork(Runnable onSuccess);

    StatsHost getStatsHost();

    Point getVideoSize();

    void destroy();

    void release();

    GamingSettingsManager getSettingsManager();

    void onResults(Object... results);

    void onKeyDown(int keyCode);

    void clearKeys();

    void onKeyUp(int keyCode);

    void refreshLayout();

    InputDeviceHub getInputDeviceHub();

    KeyMappingController getKeyMappingController();

    void sendRequest(String key, WebSocketManager.ResponseCallback cb);

    float getScaleFactor();

    void sendData(Object... data);

    void setMatrix(Matrix matrix);

    WebSocketManager getWebSocket();

    boolean isConnected();

    IRtcReporter getReporter();
}
