// Stand-in for the maker's RTC SDK (NERtc): the view a remote user's video is drawn into. The
// engine stand-in delivers no frames, so only the frame hooks subclasses override are kept.
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.netease.lava.webrtc.VideoFrame;

public class NERtcVideoView extends SurfaceView {
    private int scalingType;

    public NERtcVideoView(Context context) {
        super(context);
    }

    public NERtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onFrame(VideoFrame videoFrame) {
    }

    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotationDegree) {
    }

    public void onReceivedFps(int receiverFPS) {
    }

    /** How frames fit the view (0 fits the whole frame); kept, as nothing is drawn here. */
    public void setScalingType(int scalingType) {
        this.scalingType = scalingType;
    }

    /** Frees the renderer; the stand-in holds none. */
    public void release() {
    }
}
