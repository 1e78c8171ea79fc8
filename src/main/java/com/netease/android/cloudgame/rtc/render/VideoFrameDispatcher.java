/*
 * Routes each decoded MediaCodec output buffer according to the render type RtcEngine held when
 * this dispatcher was built. Super-resolution frames go to SuperResolutionRenderer. Direct and
 * texture frames are wrapped as OES texture frames and passed to the decoder callback. Any other
 * type is left to the caller, as decodeFrame's return value signals. Whenever the frame size
 * changes, decodeFrame first asks the engine's current RenderSurface to resize, and
 * selectEglContext returns the supplied EGL context or null depending on the same render type.
 */
package com.netease.android.cloudgame.rtc.render;

import android.media.MediaCodec;
import android.view.Surface;

import com.netease.android.cloudgame.rtc.sr.SuperResolutionRenderer;
import com.netease.android.cloudgame.rtc.utils.CGRenderType;

import app.gameview.RtcEngine;

import renderutil.OesTextureSource;

import org.webrtcncg.EglBase;
import org.webrtcncg.MediaCodecWrapper;
import org.webrtcncg.RendererCommon;
import org.webrtcncg.TextureBufferImpl;
import org.webrtcncg.VideoCodecMimeType;
import org.webrtcncg.VideoDecoder;
import org.webrtcncg.VideoFrame;

public class VideoFrameDispatcher {
    /**
     * The last frame size seen; starting at 0 makes the first frame always count as a size change.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private final boolean superResolution;
    private final OesTextureSource textureHelper;
    private final boolean directRender;

    private final boolean useGpuRender;

    public VideoFrameDispatcher() {
        CGRenderType renderType = RtcEngine.getInstance().renderType;
        // The flags are read once here, so a later change to RtcEngine's render type does not
        // affect this dispatcher.
        superResolution = renderType == CGRenderType.SUPPER_RESOLUTION_RENDER;
        useGpuRender = renderType == CGRenderType.DIRECT_RENDER || renderType == CGRenderType.TEXTURE_RENDER;
        directRender = renderType == CGRenderType.DIRECT_RENDER;
        textureHelper = new OesTextureSource(RtcEngine.getInstance().mobileRemainTask);
    }

    public EglBase.Context selectEglContext(VideoCodecMimeType type, EglBase.Context eglContext) {
        if (superResolution) {
            return null;
        }
        if (useGpuRender) {
            return eglContext;
        }
        // For the remaining render types the context is returned only when the engine's H.265
        // check succeeds; the check receives whether this codec is H.265.
        if (RtcEngine.getInstance().checkH265Support(VideoCodecMimeType.H265.equals(type))) {
            return eglContext;
        }
        return null;
    }

    public boolean decodeFrame(int index, MediaCodec.BufferInfo info, int rotation, int width, int height, VideoDecoder.Callback callback,
                               Integer qp, MediaCodecWrapper codec) {
        // Example: frames of 1280x720 followed by 1920x1080 give one requestSize call per size,
        // and later 1920x1080 frames skip this block.
        if (lastWidth != width || lastHeight != height) {
            lastHeight = height;
            lastWidth = width;
            // The render surface is looked up on each size change, so a view registered after this
            // dispatcher was created still gets the new size.
            RenderSurface renderSurface = RtcEngine.getRenderSurface();
            renderSurface.requestSize(width, height);
        }
        if (superResolution) {
            SuperResolutionRenderer.render(index, info, rotation, width, height, callback, qp, codec);
            return true;
        }
        if (useGpuRender) {
            renderTexture(index, info, rotation, width, height, callback, qp, codec);
            return true;
        }
        // False means that no path here handled the buffer, so the caller has to.
        return false;
    }

    private void renderTexture(int index, MediaCodec.BufferInfo info, int rotation, int width, int height, VideoDecoder.Callback callback,
                               Integer qp, MediaCodecWrapper codec) {
        codec.d(index, textureHelper.getOesTextureId());
        float[] transformMatrix = new float[16];
        TextureBufferImpl buffer = new TextureBufferImpl(
                width,
                height,
                VideoFrame.TextureBuffer.Type.OES,
                1,
                RendererCommon.c(transformMatrix),
                null,
                null,
                VideoFrameDispatcher::releaseFrame
        );
        // presentationTimeUs is in microseconds, and multiplying by 1000 gives nanoseconds: for
        // example, 33333 becomes 33333000.
        VideoFrame videoFrame = new VideoFrame(buffer, 0, info.presentationTimeUs * 1000L);
        // A null callback drops the frame, but decodeFrame still returns true.
        if (callback != null) {
            callback.a(videoFrame, qp, null);
        }
    }

    // The decoder output is rendered straight to the surface, so there is nothing to release.
    private static void releaseFrame() {

    }

    public boolean isGpuRender() {
        return useGpuRender;
    }

    public boolean isDirectRender() {
        return directRender;
    }

    public interface RenderSurface {
        void requestSize(int width, int height);

        int getGameRotation();
        Surface getSurface();
    }

    /**
     * A RenderSurface that ignores size requests, reports rotation 0, and logs the calling thread
     * each time its Surface is read.
     */
    public static final class NullRenderSurface implements RenderSurface {
        private Surface surface;

        @Override
        public void requestSize(int width, int height) {

        }

        @Override
        public int getGameRotation() {
            return 0;
        }


        @Override
        public Surface getSurface() {
            RtcEngine.getInstance().log("DirectSurfaceView", "getSurface",  Thread.currentThread(), surface);
            return surface;
        }
    }

}
