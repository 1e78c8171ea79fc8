/*
 * Creates the render view that matches RtcEngine's configured render type and puts it in the given
 * ConstraintLayout so that it fills the layout. The super-resolution, direct and texture types
 * each get their own view, and any other type falls back to SurfaceViewRenderer. RenderView is the
 * contract these views share: init and release bracket their use, and rotation, transform and
 * render size are set or read in between.
 */
package com.netease.android.cloudgame.rtc.render;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.netease.android.cloudgame.rtc.sr.CodecView;

import app.gameview.RtcEngine;

import org.webrtcncg.EglBase;
import org.webrtcncg.SurfaceViewRenderer;

public abstract class RenderViewFactory {
    public static RenderView create(ConstraintLayout layout, int id) {
        View view;
        RenderView renderView;

        // Any render type not listed here gets the SurfaceViewRenderer from the default branch.
        switch (RtcEngine.getInstance().renderType) {
            case SUPPER_RESOLUTION_RENDER:
                CodecView codecView = new CodecView(layout.getContext());
                view = codecView;
                renderView = codecView;
                break;
            case DIRECT_RENDER:
                DirectSurfaceView directSurfaceView = new DirectSurfaceView(layout.getContext());
                view = directSurfaceView;
                renderView = directSurfaceView;
                break;
            case TEXTURE_RENDER:
                TextureCodecView textureCodecView = new TextureCodecView(layout.getContext());
                view = textureCodecView;
                renderView = textureCodecView;
                break;
            default:
                SurfaceViewRenderer surfaceViewRenderer = new SurfaceViewRenderer(layout.getContext());
                view = surfaceViewRenderer;
                renderView = surfaceViewRenderer;
                break;
        }
        // The id must be set before cloning, because the ConstraintSet connections below refer to
        // the view by this id.
        view.setId(id);
        // A width and height of 0 mean match-constraint, so the size comes from the four parent
        // connections that follow.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        // Index 0 puts the view first among the layout's children, so children added earlier draw
        // above it.
        layout.addView(view, 0, params);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);
        constraintSet.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        // Applying the set pins all four edges to the parent, so the view covers the whole layout.
        constraintSet.applyTo(layout);
        RtcEngine.getInstance().log("render impl", view);
        return renderView;
    }
    public interface RenderView {
        void init(EglBase eglBase);

        int getRenderRotateDegrees();

        void setRenderRotateDegrees(int rotation);

        void release();
        void setTransform(Matrix transform);

        Point getRenderSize();
    }
}
