/*
 * Holds per-game settings that Gson decodes from an HTTP response: input modes and prompts, haptic
 * and halt switches, on-screen key opacity, mouse sensitivity, data channel parameters and game
 * billing data. The static converters turn a slider progress from 0 to 100 into an opacity or a
 * sensitivity and back. The instance getters and setters apply those converters to the stored
 * fields. equals compares only the user-adjustable switches and values, so two responses that
 * differ only in prompts, game data or data channel settings count as equal.
 */
package com.netease.android.cloudgame.gaming.net;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

import app.gameview.DataChannelConfig;

import app.device.CustomizeSettings;

public class CommonSettingResponse extends SimpleHttp.Response {
    @SerializedName("vibration_switch")
    public boolean hapticFeedback;
    @SerializedName("allow_halt_backend")
    public boolean allowHaltBackend;
    @SerializedName("mobile_halt_tutorial")
    public String allowHaltBackendPrompt;

    @SerializedName("mouse_mode")
    public int pcMouseMode;
    @SerializedName("key_mode")
    public int pcKeyMode;

    @SerializedName("mouse_mode_prompt")
    public String mouseModePrompt;
    @SerializedName("key_mode_prompt")
    public String keyModePrompt;

    @SerializedName("pc_mouse_sensitivity")
    public double mouseSensitivity;
    @SerializedName("pc_key_transparency")
    public int keyTransparency;

    @SerializedName("enable_data_channel_v2")
    public boolean enableDataChannel;
    @SerializedName("data_channel_params")
    public DataChannelParams dataChannelParams;

    @SerializedName("show_network")
    public boolean showNetwork;

    @SerializedName("enable_native_ime")
    public boolean enableNativeIme;

    @SerializedName("native_ime_first")
    public boolean nativeImeFirst;

    @SerializedName("game")
    public Game game;

    @SerializedName("enable_two_finger_scrolling")
    public boolean enableTwoFingerSlide = CustomizeSettings.INSTANCE.getIntOrDefault("pc_game", "gesture_wheel", 0) == 1;

    public CommonSettingResponse() {
    }

    public boolean isAllowHaltBackend() {
        return allowHaltBackend;
    }

    public boolean isHapticFeedback() {
        return hapticFeedback;
    }

    public void setHapticFeedback(boolean hapticFeedback) {
        this.hapticFeedback = hapticFeedback;
    }

    public float getAlpha() {
        return (float) progress2Alpha(keyTransparency);
    }

    public String getAllowHaltPrompt() {
        return allowHaltBackendPrompt;
    }

    public String getMousePrompt() {
        return mouseModePrompt;
    }

    public String getKeyPrompt() {
        return keyModePrompt;
    }

    public float getMouseSensitivity() {
        return (float) mouseSensitivity;
    }

    /**
     * Falls back to 1.0 when the game block is missing or carries a zero or negative rate, so
     * callers never get a non-positive rate; a rate of 0.5 is returned unchanged.
     */
    public double getCoinsConsumePerMinute() {
        if (game != null && game.coinsConsumePerMinute > 0) {
            return game.coinsConsumePerMinute;
        }
        return 1.0;
    }

    public void setAllowHangup(boolean allowHaltBackend) {
        this.allowHaltBackend = allowHaltBackend;
    }

    public static final class DataChannelParams {
        @SerializedName("ordered")
        public boolean ordered = true;
        @SerializedName("maxRetransmitTimeMs")
        public int maxRetransmitTimeMs = -1;
        @SerializedName("maxRetransmits")
        public int maxRetransmits = -1;
        @SerializedName("protocol")
        public String protocol = "";
        @SerializedName("negotiated")
        public boolean negotiated;
        @SerializedName("id")
        public int channelId = -1;
        @SerializedName("keepalive_interval_ms")
        public long keepaliveIntervalMs = 1000L;
        @SerializedName("keepalive_interval_ms_after_no_resp")
        public long keepaliveIntervalMsAfterNoResp = 500L;
        @SerializedName("switch_ws_after_x_failure")
        public int switchWsAfterXFailure = 6;
        @SerializedName("disable_keepalive")
        public int disableKeepalive = 0;
        @SerializedName("connect_timeout_ms")
        public long connectTimeoutMs = 0L; // millisecond

        /**
         * Only the six channel options reach DataChannelConfig; the keepalive,
         * switch-after-failure, disable and connect timeout fields stay on this object and must be
         * read from it directly.
         */
        public DataChannelConfig toConfig() {

            return new DataChannelConfig(
                    ordered,
                    maxRetransmitTimeMs,
                    maxRetransmits,
                    protocol,
                    negotiated,
                    channelId
            );
        }
    }

    public static float progress2Alpha(int progress) {
        return progress / 100f;
    }

    /**
     * The int cast truncates rather than rounds, so an alpha that multiplies out to 55.9 gives 55.
     */
    public static int alpha2Progress(float alpha) {
        return (int) (alpha * 100);
    }

    /**
     * Maps a 0–100 progress linearly onto 0.1–2.0: 0 gives 0.1, 50 gives 0.1 + 50 × 1.9 / 100 =
     * 1.05, and 100 gives 2.0; values outside 0–100 are not clamped.
     */
    private static float progress2Sensitivity(int progress) {
        return 0.1f + progress * (2.0f - 0.1f) / 100;
    }

    /**
     * Inverse of progress2Sensitivity; the cast truncates toward zero, so a result such as 49.9
     * becomes 49.
     */
    private static int sensitivity2Progress(float sensitivity) {
        return (int) ((sensitivity - 0.1f) / (2.0f - 0.1f) * 100);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CommonSettingResponse)) {
            return false;
        }
        CommonSettingResponse other = (CommonSettingResponse) obj;
        // Prompts, enableDataChannel, dataChannelParams and game are left out of the comparison,
        // so it only tells whether the user-adjustable settings differ.
        return showNetwork == other.showNetwork &&
                Double.compare(mouseSensitivity, other.mouseSensitivity) == 0 &&
                keyTransparency == other.keyTransparency &&
                hapticFeedback == other.hapticFeedback &&
                pcKeyMode == other.pcKeyMode &&
                pcMouseMode == other.pcMouseMode &&
                enableNativeIme == other.enableNativeIme &&
                nativeImeFirst == other.nativeImeFirst &&
                allowHaltBackend == other.allowHaltBackend &&
                enableTwoFingerSlide == other.enableTwoFingerSlide;
    }

    /**
     * Takes a slider progress, not a sensitivity value.
     */
    public void setMouseSensitivity(int progress) {
        mouseSensitivity = progress2Sensitivity(progress);
    }

    public int sensitivityProcess() {
        return sensitivity2Progress((float) mouseSensitivity);
    }

    /**
     * The field defaults apply when the response's game object omits a key;
     * getCoinsConsumePerMinute still guards against a zero or negative rate sent explicitly.
     */
    public static final class Game {
        @SerializedName("coins_consume_per_minute")
        public double coinsConsumePerMinute = 1.0;

        @SerializedName("can_hang_up")
        public boolean canHangUp = false;

        @SerializedName("target_fps")
        public int targetFps = 0;

        public Game() {
        }
    }
}
