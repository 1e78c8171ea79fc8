/*
 * Supplies video surfaces from a TextureView to the SRManager singleton and acts as the RtcEngine
 * render view. The constructor enables SRManager, and init registers this view with both SRManager
 * and RtcEngine. The texture listener wraps each new SurfaceTexture in a Surface, publishes it
 * through setSurface and releases the previous one. Video size and rotation go into a shared
 * ViewTransformHelper, whose matrix is applied on the view's thread. release and texture
 * destruction both tear SRManager down.
 */
package com.netease.android.cloudgame.rtc.sr;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.netease.android.cloudgame.rtc.render.RenderViewFactory;
import com.netease.android.cloudgame.rtc.render.VideoFrameDispatcher;
import com.netease.cg.hevc.SRManager;
import com.netease.cg.hevc.Util;

import app.gameview.RtcEngine;

import renderutil.ViewSizeUtil;
import renderutil.ViewTransformHelper;

import org.webrtcncg.EglBase;

/**
 * 向 SRManager 提供 Surface 的 TextureView
 */
public class CodecView extends TextureView
        implements
        SRManager.ISurfaceProvider,
        RenderViewFactory.RenderView,
        VideoFrameDispatcher.RenderSurface {
    /**
     * Null until the first texture arrives; replaced in setTexture, which releases the old Surface
     * after the new one is published.
     */
    private Surface surface = null;

    /**
     * Combines the view size, video size and rotation into the matrix used by applyTransform; the
     * texture callbacks and the posted size and rotation updates all write to it.
     */
    private final ViewTransformHelper sizeHelper = new ViewTransformHelper();

    public CodecView(Context context) {
        this(context, null);
    }

    public CodecView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every construction installs the Util logger and enables SRManager globally, because
     * SRManager is a process-wide singleton.
     */
    public CodecView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Util.setLogImpl(new TagLogger("NCG-SR"));

        SRManager.getInst().setEnable(true);
    }

    @Override
    public Point getRenderSize() {
        return ViewSizeUtil.getRenderSize(this);
    }

    private SRManager.OnSurfaceTextureAvailable surfaceListener = null;

    @Override
    public void requestSize(final int videoWidth, final int videoHeight) {
        // Posted so the helper update and setTransform run on the view's UI thread, whichever
        // thread reports the video size.
        post(() -> applySize(videoWidth, videoHeight));
    }

    private void applySize(int w, int h) {
        sizeHelper.setSize(w, h);
        applyTransform();
    }

    /**
     * A null matrix leaves the current transform unchanged, so calls made before the helper has
     * enough data do nothing.
     */
    private void applyTransform() {
        Matrix matrix = sizeHelper.getTransformMatrix();
        if (matrix != null) {
            setTransform(matrix);
        }
    }

    @Override
    public void init(EglBase eglBase) {
        // This view is passed as the surface provider, so SRManager gets its Surface from
        // getSurface and the listener hook.
        SRManager.getInst().prepare(getContext(), this);
        RtcEngine.setRenderView(this);
    }

    @Override
    public int getGameRotation() {
        return sizeHelper.getRotation();
    }

    @Override
    public int getRenderRotateDegrees() {
        return sizeHelper.getRotation();
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    /**
     * The Surface is stored before the listener runs, so a listener that calls getSurface sees the
     * new value; the field is read once into a local.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        SRManager.OnSurfaceTextureAvailable listener = surfaceListener;
        if (listener != null) {
            listener.onTextureChange(surface);
        }
    }

    private final SurfaceTextureListener textureListener = new SurfaceTextureListener() {

        // Identity of the SurfaceTexture that the current Surface wraps; setTexture compares
        // against it by reference.
        private SurfaceTexture lastTexture;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The view size is updated before applyTransform so the matrix reflects the new width
            // and height.
            sizeHelper.updateSize(width, height);

            setTexture(surface);
            applyTransform();
            Util.logD("onSurfaceTextureAvailable,w:" + width + ",h:" + height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            sizeHelper.updateSize(width, height);

            setTexture(surface);
            applyTransform();

            Util.logD("onSurfaceTextureSizeChanged,w:" + width + ",h:" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clearing lastTexture makes the next available texture get a fresh Surface, even if
            // it is the same object. Returning true lets TextureView release the
            // SurfaceTexture itself.
            SRManager.getInst().destroy();
            lastTexture = null;
            Util.logD("onSurfaceTextureDestroyed" + surface);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Runs on every frame, but the identity check in setTexture makes it a no-op unless
            // the texture object has changed.
            setTexture(surface);
        }

        // The new Surface is published before the previous one is released, so the consumer is
        // switched before the old Surface becomes invalid.
        private void setTexture(SurfaceTexture texture) {
            if (lastTexture != texture) {
                Surface previous = getSurface();
                setSurface(new Surface(texture));
                if (previous != null) {
                    previous.release();
                }
                lastTexture = texture;
                Util.logD("onSurfaceTextureUpdated:" + texture);
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        // The listener is installed on each attach and cleared on detach, so texture callbacks
        // arrive only while the view is in a window.
        setSurfaceTextureListener(textureListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setSurfaceTextureListener(null);
    }

    @Override
    public void release() {
        // Texture destruction also calls SRManager.destroy, so destroy can run twice when both
        // happen.
        SRManager.getInst().destroy();
        RtcEngine.setRenderView(null);
    }

    @Override
    public void setRenderRotateDegrees(int degrees) {
        // The rotation is stored at once, so both rotation getters see it immediately; the matrix
        // follows later on the UI thread.
        sizeHelper.setRotation(degrees);
        post(this::applyTransform);
    }

    public static class TagLogger implements Util.Logger {
        public TagLogger(String tag) {}
    }
}
