/*
 * Declares the calls a game view makes on the streaming connection and the callback types through
 * which answers, stats and state changes arrive asynchronously.
 */
package app.gameview;

import com.netease.android.cloudgame.rtc.utils.CameraHelper;
import com.netease.android.cloudgame.rtc.utils.RtcStats;

import org.json.JSONObject;

public interface RtcClientApi {
    void setRatio(String ratio);

    /**
     * The answer SDP is not returned; it arrives later through the callback.
     */
    void handleOffer(String offer, JSONObject payload, AnswerCallback callback);

    void getStats(StatsCallback callback);

    void getLegacyStats(StatsCallback callback);

    CameraHelper getCamera();

    void setStateListener(StateListener listener);

    void setVolume(double volume);

    void getRemoteStats(RenderCallback callback);

    boolean setMicrophoneMute(boolean mute);

    void stop();

    /**
     * RtcClient passes a JSON string, or the text "null" when it has no connection.
     */
    interface StatsCallback {
        void onResult(String result);
    }

    interface RenderCallback {
        void onStats(RtcStats stats);
    }

    interface StateListener {
        void onStateChanged(String type, String state);

        void onStateError(String type, String state, String error);
    }

    interface MessageListener {
        void onOpen();

        void onClose();

        void onMessage(String message);
    }

    interface AnswerCallback {
        void onAnswer(String answer);
    }
}
