package com.netease.android.cloudgame.rtc.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.gameview.RtcEngine;

/**
 * Process-wide singleton that owns a background HandlerThread. Messages queued with sendDelayed
 * are delivered on that thread to RtcEngine's handleMessage. The Msg enum names the message kinds,
 * but callers pass plain int codes.
 */
public class NCGRtcHandler {

    public enum Msg {
        CHECK_CREATE_MEDIA_CODEC_TIMEOUT,
        TOAST_CREATE_SOFTWARE_CODEC,
        CHECK_CREATE_MEDIA_CODEC_SOFTWARE_TIMEOUT,
        HW_DECODE_FAIL_TOO_MUCH,
        HW_OUTPUT_FAIL_TOO_MUCH_FROM_BEGIN,
        HW_OUTPUT_FAIL_TOO_MUCH_IN_MIDDLE,
        CREATE_MEDIA_CODEC_FAILED
    }

    /**
     * Cancels every pending message with this code, for example a timeout check queued with
     * sendDelayed before it fires.
     */
    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * The delay is in milliseconds, counted from when this call is made.
     */
    public void sendDelayed(int what, Object object, long delay) {
        handler.sendMessageDelayed(Message.obtain(handler, what, object), delay);
    }

    /**
     * Created when the class is first loaded, which also starts the handler thread.
     */
    public static final NCGRtcHandler INSTANCE = new NCGRtcHandler();

    private final HandlerThread thread;
    private final Handler handler;

    private NCGRtcHandler() {
        thread = new HandlerThread("NCGRtcHandler");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                RtcEngine.getInstance().handleMessage(msg);
            }
        };
    }
}
