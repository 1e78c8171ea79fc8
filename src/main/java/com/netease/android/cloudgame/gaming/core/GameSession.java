/*
 * Contract for one running cloud-game session. It covers lifecycle control (start, pause,
 * restartStream, refresh, reset, destroy, release), messaging through sendEvent, sendSignal and
 * socket listeners, and scheduling work with runOnMain or postTask. It also covers stream tuning
 * such as bitrate, rotation, mute and the display matrix, plus accessors for the request, the
 * reporter and helper objects.
 */
package com.netease.android.cloudgame.gaming.core;

import android.graphics.Matrix;
import android.graphics.Point;

import app.gameview.RtcClient;
import app.keymapping.KeyMappingController;
import app.websocket.WebSocketManager;

import java.util.List;

import stats.StatsHost;

public interface GameSession {

    interface SurfaceHolder2 {
        RtcClient getSurfaceView();
    }

    boolean canSwitch(RuntimeRequest request);

    void setVideoSink(RtcClient client);

    GameInputHandler getRenderState();

    void start();

    void restartStream();

    void pause();

    ResolutionController getInputState();

    void refresh();

    void reset();

    void setMuted(boolean mute);

    RuntimeRequest getRequest();

    void setDisableCodecs(List<String> disableCodecs);

    void runOnMain(Runnable task);

    void postTask(Runnable task);

    StatsHost getPlayer();

    Point getSize();

    void destroy();

    void release();

    GamingSettingsManager getStats();

    void sendEvent(Object... data);

    void setBitrate(int bitrate);

    void flush();

    void setRotation(int degree);

    void onUserInput();

    InputDeviceHub getMediaInfo();

    KeyMappingController getDecoder();

    void addSocketListener(String type, WebSocketManager.ResponseCallback callback);

    float getScale();

    void sendSignal(Object... data);

    void setMatrix(Matrix matrix);

    WebSocketManager getWebSocket();

    boolean isRunning();

    IRtcReporter getReporter();
}
