/*
 * Connects an RtcClientApi client to a WebViewEx page. State changes and stats from the client are
 * posted to the page as JavaScript bridge calls, and handleCommand runs start, stop, setVolume and
 * setVideoRatio requests from the page on the client. bind must be called first; until then the
 * send methods and handleCommand do nothing.
 */
package com.netease.android.cloudgame.web;

import android.text.TextUtils;

import app.feature.check.PrimaryFeatureCheck;
import app.gameview.RtcClientApi;

import com.netease.android.cloudgame.rtc.utils.CameraHelper;

final class RtcBridge implements RtcClientApi.StateListener {

    private WebViewEx webView;
    private RtcClientApi rtc;

    /**
     * Registers this object as the client's state listener and the "rtc" name on the page's JS
     * holder; the client must not be null.
     */
    public void bind(WebViewEx webView, RtcClientApi client) {
        this.webView = webView;
        this.rtc = client;
        rtc.setStateListener(this);
        webView.getJsHolder().register("rtc");
    }

    @Override
    public final void onStateChanged(String state, String error) {
        // Plain state changes are sent with an empty error code.
        onStateError(state, error, "");
    }

    @Override
    public final void onStateError(String state, String error, String code) {
        if (webView == null) {
            return;
        }
        // Posted as onRTCStatusChange with state, error and code.
        webView.postCallBridgeThreeArgs("onRTCStatusChange", state, error, code);
    }

    public final void sendStart(String data) {
        if (webView == null) {
            return;
        }
        // Each line feed is replaced by the literal shown and each carriage return by a space
        // before the answer is posted as onStart.
        data = data.replace("\n", "kitty").replace('\r', ' ');
        webView.postCallBridgeOneArg("onStart", data);
    }

    public final void sendStats(String data) {
        if (webView == null) {
            return;
        }
        webView.postCallBridgeOneArg("onStats", data);
    }

    public final void sendStatsOld(String data) {
        if (webView == null) {
            return;
        }
        webView.postCallBridgeOneArg("onStatsOld", data);
    }

    /**
     * Results from the client's getLegacyStats reach the page as onStats; those from getStats,
     * below, as onStatsOld.
     */
    public final void addStatsListener() {
        if (rtc != null) {
            rtc.getLegacyStats(this::sendStats);
        }
    }

    public final void addOldStatsListener() {
        if (rtc != null) {
            rtc.getStats(this::sendStatsOld);
        }
    }

    public final CameraHelper getStreamInfo() {
        return rtc == null ? null : rtc.getCamera();
    }

    public final void setMute(boolean muted) {
        if (rtc != null) {
            rtc.setMicrophoneMute(muted);
        }
    }

    /**
     * Returns true for the four known commands even when the client is missing or the feature
     * check fails, so they count as handled. False means the method is empty, the bridge is
     * unbound or the command is unknown.
     */
    boolean handleCommand(String method, String data) {
        if (TextUtils.isEmpty(method) || webView == null) {
            return false;
        }
        switch (method) {
            case "start":
                // When PrimaryFeatureCheck rejects the device, start is swallowed without any
                // reply.
                if (!PrimaryFeatureCheck.isSupported(webView.getContext())) {
                    return true;
                }
                if (rtc != null) {
                    // The offer's answer comes back through sendStart.
                    rtc.handleOffer(data, null, this::sendStart);
                }
                return true;

            case "stop":
                if (rtc != null) {
                    rtc.stop();
                }
                return true;

            case "setVolume":
                try {
                    // Volume is clamped to 0..1, e.g. "1.5" becomes 1 and "-0.2" becomes 0; text
                    // that is not a number is ignored.
                    double vol = Double.parseDouble(data);
                    if (vol < 0) {
                        vol = 0;
                    } else if (vol > 1) {
                        vol = 1;
                    }
                    if (rtc != null) {
                        rtc.setVolume(vol);
                    }
                } catch (NumberFormatException ignored) {

                }
                return true;

            case "setVideoRatio":
                if (rtc != null) {
                    rtc.setRatio(data);
                }
                return true;

            default:
                return false;
        }
    }
}
