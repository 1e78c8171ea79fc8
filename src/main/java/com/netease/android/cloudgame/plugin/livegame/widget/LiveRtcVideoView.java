/*
 * Renders an NERtc video stream for one bound user id and reports playback to a PlayListener on
 * the app handler. bind stores the id, rearms the first-frame flag, and hands this view to
 * VideoCallController. onFrame posts a first-frame callback once per bind, and
 * onFrameResolutionChanged posts every resolution change. unbind clears the id, so frames stop
 * triggering callbacks.
 */
package com.netease.android.cloudgame.plugin.livegame.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.webrtc.VideoFrame;

import app.contract.VideoCallController;

import app.res2.ServiceLocator;

import logging.Logger;

public final class LiveRtcVideoView extends NERtcVideoView {
    private final String tag;
    private Long uid;
    private boolean firstFrame;
    private PlayListener playListener;

    public interface PlayListener {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int width, int height, int rotation);
    }

    public LiveRtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tag = "LiveRtcVideoView";
        // Armed at construction, so the first frame after the first bind is reported.
        firstFrame = true;
    }

    private static final void notifyFirstFrame(LiveRtcVideoView view) {
        Logger.debug(view.tag, "onFirstFrame post uid:" + view.uid + " " + view.playListener);
        // The listener is read when the posted task runs, not when the frame arrived.
        PlayListener currentListener = view.playListener;
        if (currentListener != null) {
            currentListener.onFirstFrameRendered();
        }
    }

    private static final void notifyResolutionChanged(LiveRtcVideoView view, int width,
                                                      int height, int rotation) {
        PlayListener listener = view.playListener;
        if (listener != null) {
            listener.onFrameResolutionChanged(width, height, rotation);
        }
    }

    public final boolean isBound() {
        return this.uid != null;
    }

    public final void bind(long uid) {
        this.uid = Long.valueOf(uid);
        // Rearming on every bind means each rebind reports its own first frame.
        this.firstFrame = true;
        ServiceLocator.get(VideoCallController.class).bindVideoView(uid, this);
    }

    public final void unbind() {
        ServiceLocator.get(VideoCallController.class).onCallStart();
        // Once uid is null, onFrame skips notification until the next bind, and the flag is
        // rearmed for it.
        this.uid = null;
        this.firstFrame = true;
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        super.onFrame(videoFrame);
        Number number = this.uid;
        // Frames that arrive while unbound still render through super but do not use up the
        // first-frame flag.
        if (number != null) {
            number.longValue();
            if (this.firstFrame) {
                Logger.debug(this.tag, "onFirstFrame uid:" + this.uid + " " + this.playListener);
                // The callback is posted to the app handler so the listener runs there and not on
                // the thread that delivers frames.
                CGApp.INSTANCE.getHandler().post(() -> { notifyFirstFrame(this); });
                // Clearing the flag right after posting stops later frames from posting again
                // until bind or unbind rearms it.
                this.firstFrame = false;
            }
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotationDegree) {
        super.onFrameResolutionChanged(videoWidth, videoHeight, rotationDegree);
        // Unlike the first frame, every resolution change is posted.
        CGApp.INSTANCE.getHandler().post(() -> { notifyResolutionChanged(this, videoWidth, videoHeight, rotationDegree); });
    }

    @Override
    public void onReceivedFps(int receiverFPS) {
        super.onReceivedFps(receiverFPS);
        // Frame-rate logging happens only in debug builds.
        if (CGApp.INSTANCE.getAppInfo().isDebug()) {
            Logger.debug(this.tag, "received fps " + receiverFPS);
        }
    }

    public final void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }
}
