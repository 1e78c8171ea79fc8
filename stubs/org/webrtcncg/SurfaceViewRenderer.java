// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): the SurfaceView the remote video is drawn in, the app's default render view. No frames are decoded here, so it draws nothing; it keeps its settings.
package org.webrtcncg;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.netease.android.cloudgame.rtc.render.RenderViewFactory;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink, RenderViewFactory.RenderView {
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean pictureInPicture;
    private int rotateDegrees;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** init */
    public void e(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setPictureInPicture(boolean pictureInPicture) {
        this.pictureInPicture = pictureInPicture;
    }

    /** clearImage */
    public void d() {
    }

    public void release() {
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }

    @Override
    public void init(EglBase eglBase) {
        e(eglBase.getEglBaseContext(), null);
    }

    @Override
    public int getRenderRotateDegrees() {
        return rotateDegrees;
    }

    @Override
    public void setRenderRotateDegrees(int rotation) {
        rotateDegrees = rotation;
    }

    /** The picture fills the view; no transform is applied. */
    @Override
    public void setTransform(Matrix transform) {
    }

    @Override
    public Point getRenderSize() {
        return new Point(getWidth(), getHeight());
    }
}
