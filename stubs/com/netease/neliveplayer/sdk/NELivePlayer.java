// Stand-in for the maker's live player SDK. It decodes no media: a prepared source reports
// onPrepared on the main thread with no video size or duration, and start/pause/stop only move
// the play state, so the screens around a video run without pictures.
package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;
import com.netease.neliveplayer.sdk.model.NEMediaInfo;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class NELivePlayer {
    public static final AtomicBoolean sInitialized = new AtomicBoolean(false);

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(NELivePlayer player);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(NELivePlayer player, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(NELivePlayer player);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NELivePlayer player, int width, int height, int sarNum, int sarDen);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(NELivePlayer player, int what, int extra);
    }

    public interface OnCurrentPositionListener {
        void onCurrentPosition(long position);
    }

    public interface OnLogListener {
        void onLog(int level, String tag, String log);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean autoPlay = true;

    protected NELivePlayer() {
    }

    public static void init(Context context, NESDKConfig config) {
        sInitialized.set(true);
    }

    public static NELivePlayer create() {
        return new NELivePlayer();
    }

    public boolean setDataSource(String path, NEDataSourceConfig config) {
        dataSource = path;
        prepared = false;
        return path != null;
    }

    public void prepareAsync() {
        if (dataSource == null) {
            return;
        }
        handler.post(() -> {
            prepared = true;
            playing = autoPlay;
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        playing = prepared;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        dataSource = null;
        prepared = false;
        playing = false;
    }

    public void release() {
        reset();
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getPlayableDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public NEMediaInfo getMediaInfo() {
        return prepared ? new NEMediaInfo() : null;
    }

    /**
     * The surface is ignored and nothing is drawn to it, unlike the SDK's player, which renders
     * decoded video onto the surface it is given.
     */
    public void setSurface(Surface surface) {
    }

    public void setMute(boolean mute) {
    }

    public void setVolume(float volume) {
    }

    public void setHardwareDecoder(boolean hardware) {
    }

    public void setShouldAutoplay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setAutoRetryConfig(NEAutoRetryConfig config) {
    }

    public void setBufferStrategy(int strategy) {
    }

    public void setLoopCount(int count) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * This and each listener setter below drop their listener, so size, completion, seek, error,
     * info and position events never reach the app, where the SDK's player reports them as
     * playback goes on.
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnCurrentPositionListener(long intervalMs, OnCurrentPositionListener listener) {
    }
}
