package com.netease.android.cloudgame.gaming.core.codec;

import android.os.Handler;
import android.os.Looper;

import com.netease.android.cloudgame.gaming.core.GameSession;

import org.webrtcncg.VideoDecodeCallback;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * Falls back from H.265 to H.264 when the stream's H.265 decoder is a software one: the codec goes
 * on the session's disabled list, which restarts the stream without it. H.264 is never disabled.
 */
public final class DecodeDegradeHandler implements VideoDecodeCallback {
    private static final String TAG = "DecodeDegradeHandler";

    private final GameSession session;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> disabledCodecs = new ArrayList<>();
    private boolean started = false;

    public DecodeDegradeHandler(GameSession session) {
        this.session = session;
    }

    /**
     * Called on every successful switch; the codecs disabled earlier in this session stay disabled.
     */
    public void start() {
        started = true;
    }

    public void release() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * From the decoder factory's thread, once a decoder is made for the stream.
     */
    @Override
    public void onResult(String codecName, boolean hardware) {
        Logger.info(TAG, "decoder created", codecName, hardware);
        if (!hardware) {
            mainHandler.post(() -> degrade(codecName));
        }
    }

    @Override
    public void onStats(String stats) {
        Logger.debug(TAG, "decoder stats", stats);
    }

    /**
     * The first decoded frames of a stream: frames output, decoded fps, codec and decoder name.
     */
    public void onResolution(int framesOutput, int fps, String codecName, String decoderName) {
        Logger.info(TAG, "first frames", framesOutput, fps, codecName, decoderName);
        if (isSoftwareDecoder(decoderName)) {
            degrade(codecName);
        }
    }

    private static boolean isSoftwareDecoder(String decoderName) {
        return decoderName != null
                && (decoderName.startsWith("OMX.google.") || decoderName.startsWith("c2.android."));
    }

    private void degrade(String codecName) {
        if (!started || codecName == null) {
            return;
        }
        String codec = codecName.toLowerCase();
        if (!codec.contains("265") && !codec.contains("hevc")) {
            return;
        }
        if (disabledCodecs.contains("h265")) {
            return;
        }
        Logger.warn(TAG, "no hardware decoder for", codecName, ", fall back to h264");
        disabledCodecs.add("h265");
        session.setDisableCodecs(new ArrayList<>(disabledCodecs));
    }
}
