package com.netease.android.cloudgame.rtc.sr;

import android.media.MediaCodec;

import renderutil.OesTextureSource;

import org.webrtcncg.MediaCodecWrapper;
import org.webrtcncg.VideoDecoder;

/**
 * The super-resolution path: each decoded frame goes into the texture that the SR engine
 * (SRManager) upscales onto CodecView's surface; the frame is not handed on to WebRTC.
 */
public final class SuperResolutionRenderer {
    private static final OesTextureSource texture = new OesTextureSource(true);

    private SuperResolutionRenderer() {
    }

    public static void render(int index, MediaCodec.BufferInfo info, int rotation, int width, int height,
                              VideoDecoder.Callback callback, Integer qp, MediaCodecWrapper codec) {
        codec.d(index, texture.getOesTextureId());
    }
}
