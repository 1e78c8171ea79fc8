/*
 * Shows decoded video in a TextureView and gives the engine a Surface built on that view's
 * SurfaceTexture. A listener is installed only while the view is attached to a window. It wraps
 * each new SurfaceTexture in a Surface and feeds the reported view size to a ViewTransformHelper.
 * Video size and rotation go into the same helper, and each of these updates reapplies the
 * helper's transform matrix. init and release register this view with RtcEngine and unregister it.
 */
package com.netease.android.cloudgame.rtc.render;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import app.gameview.RtcEngine;

import renderutil.ViewSizeUtil;
import renderutil.ViewTransformHelper;

import org.webrtcncg.EglBase;

public class TextureCodecView extends TextureView implements VideoFrameDispatcher.RenderSurface, RenderViewFactory.RenderView {
    /**
     * The latest Surface made from a SurfaceTexture; it is null until the first texture arrives
     * and is returned to the engine through getSurface.
     */
    private Surface surface = null;
    private final ViewTransformHelper sizeCalculator = new ViewTransformHelper();
    private final SurfaceTextureListener surfaceListener = new SurfaceTextureListener() {
        private SurfaceTexture surfaceTexture;

        private void updateSurfaceTexture(SurfaceTexture newSurfaceTexture) {
            // The identity check means a new Surface is made only when the SurfaceTexture instance
            // changes, so repeated onSurfaceTextureUpdated calls for the same texture allocate
            // nothing.
            if (this.surfaceTexture != newSurfaceTexture) {
                Surface surface = new Surface(newSurfaceTexture);
                setSurface(surface);
                this.surfaceTexture = newSurfaceTexture;
                RtcEngine.getInstance().log("TextureCodecView", "onSurfaceTextureUpdated:" + newSurfaceTexture);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
            sizeCalculator.updateSize(width, height);
            updateSurfaceTexture(surface);
            applyTransform();
            RtcEngine.getInstance().log("TextureCodecView", "onSurfaceTextureAvailable,w:" + width + ",h:" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
            // Clearing the cached texture makes the next available or size-changed callback build
            // a fresh Surface, even if the same instance comes back.
            this.surfaceTexture = null;
            RtcEngine.getInstance().log("TextureCodecView", "onSurfaceTextureDestroyed" + surface);
            // Returning false tells TextureView not to release the SurfaceTexture itself after
            // this callback.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
            sizeCalculator.updateSize(width, height);
            updateSurfaceTexture(surface);
            applyTransform();
            RtcEngine.getInstance().log("TextureCodecView", "onSurfaceTextureSizeChanged,w:" + width + ",h:" + height);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            updateSurfaceTexture(surface);
        }
    };

    public TextureCodecView(Context context) {
        this(context, null);
    }

    public TextureCodecView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureCodecView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applySize(int width, int height) {
        // Stores the decoded frame size in the helper; applyTransform then rebuilds the matrix
        // from it.
        sizeCalculator.setSize(width, height);
        applyTransform();
    }

    private void applyTransform() {
        Matrix transformMatrix = sizeCalculator.getTransformMatrix();
        // A null matrix from the helper leaves the current transform untouched.
        if (transformMatrix != null) {
            // This calls TextureView's own setTransform, which also satisfies
            // RenderView.setTransform.
            this.setTransform(transformMatrix);
        }
    }

    @Override
    public void requestSize(int width, int height) {
        // Posted so that the helper update and setTransform run on the view's UI thread.
        post(() -> {
            applySize(width, height);
        });
    }

    @Override
    public void init(EglBase eglBase) {
        RtcEngine.setRenderView(this);
    }

    @Override
    public int getGameRotation() {
        return sizeCalculator.getRotation();
    }

    @Override
    public int getRenderRotateDegrees() {
        return sizeCalculator.getRotation();
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void onAttachedToWindow() {
        // The listener is installed on attach and removed on detach, so surface callbacks reach it
        // only between those two events.
        setSurfaceTextureListener(surfaceListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setSurfaceTextureListener(null);
    }

    @Override
    public void release() {
        RtcEngine.setRenderView(null);
    }

    @Override
    public void setRenderRotateDegrees(int rotation) {
        // The matrix is reapplied on every call, whether or not the rotation changed.
        sizeCalculator.setRotation(rotation);
        post(this::applyTransform);
    }

    @Override
    public Point getRenderSize() {
        return ViewSizeUtil.getRenderSize(this);
    }
}
