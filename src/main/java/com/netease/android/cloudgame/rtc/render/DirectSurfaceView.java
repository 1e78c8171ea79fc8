/*
 * Shows decoded video through a SurfaceView held inside a FrameLayout that fills its parent. init
 * builds a fresh inner view and registers it with RtcEngine, and release tears it down and
 * unregisters it. Rotation and layout calls in between reach the inner view only while one exists.
 * The inner view keeps its sizes and rotation in a ViewTransformHelper, which also decides its
 * measured size. Size, layout and rotation updates are posted to the UI thread and then request a
 * new layout.
 */
package com.netease.android.cloudgame.rtc.render;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import app.gameview.RtcEngine;

import renderutil.ViewSizeUtil;
import renderutil.ViewTransformHelper;

import org.webrtcncg.EglBase;

public class DirectSurfaceView extends FrameLayout implements RenderViewFactory.RenderView {
    /**
     * Set by init and cleared by release; methods copy it to a local first and skip the work, or
     * return 0, when it is null.
     */
    private InnerDirectSurfaceView innerView;

    public DirectSurfaceView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void init(EglBase eglBase) {
        // Drops any inner view left from an earlier init, so repeated init calls still leave a
        // single child.
        removeAllViews();
        InnerDirectSurfaceView view = new InnerDirectSurfaceView(getContext());
        addView(view, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));
        // Registers the new inner view with the engine before it is stored in the field; release
        // undoes this by registering null.
        RtcEngine.setRenderView(view);
        innerView = view;
    }

    @Override
    public int getRenderRotateDegrees() {
        InnerDirectSurfaceView view = innerView;
        return view == null ? 0 : view.getRenderRotateDegrees();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // The longer side is always passed as width and the shorter as height, whatever the
        // orientation: a 1080x2340 portrait layout gives updateLayoutSize(2340, 1080), the same as
        // in landscape.
        int realWidth = Math.max(width, height);
        int realHeight = Math.min(width, height);
        InnerDirectSurfaceView view = innerView;
        if (view != null) {
            view.updateLayoutSize(realWidth, realHeight);
        }
    }

    @Override
    public void release() {
        // Undoes init in reverse order: the child is removed, the field is cleared, and the engine
        // registration is set to null.
        removeAllViews();
        innerView = null;
        RtcEngine.setRenderView(null);
    }

    @Override
    public void setRenderRotateDegrees(int rotation) {
        InnerDirectSurfaceView view = innerView;
        if (view != null) {
            view.setRenderRotateDegrees(rotation);
        }
    }

    @Override
    public Point getRenderSize() {
        return ViewSizeUtil.getRenderSize(this);
    }

    @Override
    public void setTransform(Matrix transform) {
        ViewSizeUtil.setTransform(this, transform);
    }

    /**
     * The SurfaceView that is handed to the engine as a RenderSurface; it registers itself as a
     * callback on its own SurfaceHolder to follow the surface lifecycle.
     */
    public static final class InnerDirectSurfaceView extends SurfaceView implements SurfaceHolder.Callback, VideoFrameDispatcher.RenderSurface {
        private final ViewTransformHelper sizeCalculator = new ViewTransformHelper();

        public InnerDirectSurfaceView(@NonNull Context context) {
            super(context);
            registerCallback();
        }

        private void registerCallback() {
            getHolder().addCallback(this);
        }

        /**
         * Sets the holder's fixed buffer size to the decoded frame size, so the surface buffer
         * matches the video resolution independently of the view's measured size, and then asks
         * for a new layout.
         */
        private void applySize(int width, int height) {
            sizeCalculator.setSize(width, height);
            getHolder().setFixedSize(width, height);
            relayout();
        }

        @Override
        public void requestSize(int width, int height) {
            // Zero or negative sizes are ignored, so they never reach the helper or setFixedSize.
            if (width <= 0 || height <= 0) {
                return;
            }
            // Posting runs applySize on the view's UI thread, whichever thread calls requestSize.
            post(() -> {
                applySize(width, height);
            });
        }

        public void updateLayoutSize(int w, int h) {
            // A relayout is queued only when updateSize returns true; this method is called from
            // every onLayout, so requesting a layout each time would start another layout pass on
            // each call.
            if (sizeCalculator.updateSize(w, h)) {
                post(this::relayout);
            }
        }

        public void relayout() {
            // Posted updates may run after release or init has removed this view; this check keeps
            // them from requesting a layout then.
            if (ViewCompat.isAttachedToWindow(this)) {
                requestLayout();
            }
        }

        /**
         * Both rotation getters return the helper's rotation, which is set through
         * setRenderRotateDegrees.
         */
        @Override
        public int getGameRotation() {
            return sizeCalculator.getRotation();
        }

        public int getRenderRotateDegrees() {
            return sizeCalculator.getRotation();
        }

        @Override
        public Surface getSurface() {
            return getHolder().getSurface();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The measured size comes wholly from the helper's measure result; the specs are only
            // passed through to it.
            Point size = sizeCalculator.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(size.x, size.y);
        }

        public void setRenderRotateDegrees(int rotation) {
            boolean changed = sizeCalculator.setRotation(rotation);
            if (changed) {
                post(this::relayout);
            }
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            // Surface creation and surface changes both hand the holder's current Surface to
            // updateSurface, and surface destruction passes null.
            this.updateSurface(holder.getSurface());
        }

        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            this.updateSurface(holder.getSurface());
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            this.updateSurface(null);
        }

        public void updateSurface(Surface surface) {

        }
    }
}
