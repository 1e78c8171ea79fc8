/*
 * Holds the common in-game settings for a game. They are seeded from the gaming_common
 * SharedPreferences, replaced by the server's copy once fetched, and changed one field at a time
 * by setters that also POST that field back. fetchSettings and observe load the server copy; each
 * result goes to the requesting callback, to every other registered observer, and out as a
 * SettingsChangedEvent on the global bus. A game-code list from CustomizeSettingsConfig can force
 * the network overlay on unless the user chose explicitly. Static helpers read and write quality
 * and fps flags in the same preferences file.
 */
package com.netease.android.cloudgame.gaming.core;

import android.content.Context;
import com.netease.android.cloudgame.network.ApiUrls;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.List;

import app.activityresult.ApplicationHolder;
import app.device.CustomizeSettingsConfig;

/**
 * 游戏配置管理类
 */
public final class GamingSettingsManager {

    /**
     * Posted after every fetch result, so code not registered as an observer can still pick up the
     * settings.
     */
    public static final class SettingsChangedEvent {
        public final CommonSettingResponse settings;

        public SettingsChangedEvent(CommonSettingResponse settings) {
            this.settings = settings;
        }
    }

    public interface SettingsCallback {
        void onSettings(CommonSettingResponse settings);
    }

    /**
     * Set by either fetch outcome; after that, fetchSettings answers from memory without a
     * request.
     */
    private boolean settingsLoaded = false;
    private final List<SettingsCallback> observers = new ArrayList<>();
    /**
     * networkOverridden becomes true once the user sets the overlay explicitly and then blocks
     * forcing; showNetworkForced records that checkNetInfoDisplay turned the overlay on.
     */
    private boolean networkOverridden = false;
    private boolean showNetworkForced = false;

    /**
     * Public, and replaced wholesale when a fetch succeeds, so callers holding the old object do
     * not see later changes.
     */
    public CommonSettingResponse settings = new CommonSettingResponse();

    /**
     * Reads the same six keys that saveSettings writes, with defaults for a first run.
     */
    public GamingSettingsManager() {
        SharedPreferences sp = ApplicationHolder.getContext().getSharedPreferences("gaming_common", Context.MODE_PRIVATE);
        settings.showNetwork = sp.getBoolean("show_network", false);
        settings.mouseSensitivity = sp.getFloat("pc_mouse_sensitivity", 1.0f);
        settings.keyTransparency = sp.getInt("pc_key_transparency", 50);
        settings.hapticFeedback = sp.getBoolean("vibration_switch", true);
        settings.pcKeyMode = sp.getInt("key_mode", 0);
        settings.pcMouseMode = sp.getInt("mouse_mode", 0);
    }

    /**
     * Sends one key to the common_setting endpoint for the session's game, passing Double values
     * through ViewUtils.formatDouble first. Without a session or request nothing is sent, and
     * neither success nor failure changes anything locally.
     */
    private void uploadSetting(GameSession session, String key, Object value) {
        if (session == null || session.getRequest() == null) {
            return;
        }
        final RuntimeRequest request = session.getRequest();
        SimpleHttp.PostRequest<CommonSettingResponse> settingRequest = new SimpleHttp.PostRequest<CommonSettingResponse>(ApiUrls.current.baseUrl
                + String.format("/api/v2/users/@me/games/%s/common_setting", request.gameCode)) {
            {
                params.put(key, value instanceof Double ? ViewUtils.formatDouble(((Double) value).doubleValue()) : value);
                errorCallback = (code, msg) -> onUploadFailure(code, msg);
                successCallback = it -> onUploadSuccess(it);
            }
        };
        settingRequest.send();
    }

    private static void onUploadFailure(int code, String msg) {
    }

    private static void onUploadSuccess(CommonSettingResponse settings) {
    }

    private void checkNetInfoDisplay(String gameCode) {
        // Forces the overlay on only when the user has not chosen a value, it is currently off,
        // and the game code is listed under special_gamecode/netinfo_display.
        if (!networkOverridden && !settings.showNetwork && CustomizeSettingsConfig.INSTANCE.isInCommaList("special_gamecode", "netinfo_display", gameCode)) {
            settings.showNetwork = true;
            showNetworkForced = true;
        }
    }

    /**
     * Returns true only on the first call against the stored preferences, because every call
     * stores false.
     */
    public static boolean isFirstSetFps() {
        SharedPreferences sp = ApplicationHolder.getContext().getSharedPreferences("gaming_common", Context.MODE_PRIVATE);
        boolean first = sp.getBoolean("first_set_fps", true);
        sp.edit().putBoolean("first_set_fps", false).apply();
        return first;
    }

    public static boolean isQualityAuto() {
        SharedPreferences sp = ApplicationHolder.getContext().getSharedPreferences("gaming_common", Context.MODE_PRIVATE);
        return sp.getBoolean("quality_auto", false);
    }

    /**
     * Keys are split three ways (PC, mobile 1080, other mobile), matching getExistPlayQuality; an
     * empty or null level is not stored.
     */
    public static void saveExistPlayQuality(String qualityLevel, boolean isPc, boolean mobile1080) {
        if (TextUtils.isEmpty(qualityLevel)) {
            return;
        }

        SharedPreferences sp = ApplicationHolder.getContext().getSharedPreferences("gaming_common", Context.MODE_PRIVATE);
        if (isPc) {
            sp.edit().putString("start_exist_play_quality_pc", qualityLevel).apply();
        } else {
            if (mobile1080) {
                sp.edit().putString("start_exist_play_quality_mobile_1080", qualityLevel).apply();
            } else {
                sp.edit().putString("start_exist_play_quality_mobile", qualityLevel).apply();
            }
        }
    }

    /**
     * Writes only the six fields the constructor reads; the other fields live only in memory and
     * on the server.
     */
    public static void saveSettings(CommonSettingResponse settings) {
        if (settings == null) return;
        SharedPreferences.Editor editor = ApplicationHolder.getContext().getSharedPreferences("gaming_common", Context.MODE_PRIVATE).edit();
        editor.putBoolean("show_network", settings.showNetwork);
        editor.putFloat("pc_mouse_sensitivity", (float) settings.mouseSensitivity);
        editor.putInt("key_mode", settings.pcKeyMode);
        editor.putBoolean("vibration_switch", settings.hapticFeedback);
        editor.putInt("pc_key_transparency", settings.keyTransparency);
        editor.putInt("mouse_mode", settings.pcMouseMode);
        editor.apply();
    }

    public static void setQualityAuto(boolean auto) {
        SharedPreferences sp = ApplicationHolder.getContext().getSharedPreferences("gaming_common", Context.MODE_PRIVATE);
        sp.edit().putBoolean("quality_auto", auto).apply();
    }

    public static String getExistPlayQuality(String defaultQuality, boolean isPc, boolean mobile1080) {
        SharedPreferences sp = ApplicationHolder.getContext().getSharedPreferences("gaming_common", Context.MODE_PRIVATE);
        if (isPc) {
            return sp.getString("start_exist_play_quality_pc", defaultQuality);
        } else {
            if (mobile1080) {
                return sp.getString("start_exist_play_quality_mobile_1080", defaultQuality);
            } else {
                return sp.getString("start_exist_play_quality_mobile", defaultQuality);
            }
        }
    }

    /**
     * Once settings are loaded, the callback runs synchronously with the cached object. Without a
     * session the callback gets the current values but settingsLoaded stays false, so a later call
     * with a session still fetches. Calls made before any response each send their own GET.
     */
    public final void fetchSettings(final GameSession session, final SettingsCallback callback) {
        if (settingsLoaded) {
            callback.onSettings(this.settings);
            return;
        }
        if (session == null || session.getRequest() == null) {
            callback.onSettings(this.settings);
            return;
        }
        final RuntimeRequest request = session.getRequest();

        SimpleHttp.GetRequest<CommonSettingResponse> settingRequest = new SimpleHttp.GetRequest<CommonSettingResponse>(ApiUrls.current.baseUrl
                + String.format("/api/v2/users/@me/games/%s/common_settingV2", request.gameCode)) {
            {
                params.put("ratio", request.getCommonRatio());
                errorCallback = (code, msg) -> handleFailure(request, callback, code, msg);
                successCallback = it -> handleSuccess(request, callback, it);
            }
        };
        settingRequest.send();
    }

    /**
     * The callback gets the settings as fetchSettings gives them, and again with every later fetch
     * result, until removeObservers.
     */
    public final void observe(final GameSession session, final SettingsCallback callback) {
        // Registered before fetching, so the observer also hears replies to requests started by
        // other callers. If A and then B observe before any reply, A's reply reaches A directly
        // and B through notifyObservers, and B's reply does the reverse.
        observers.add(callback);
        fetchSettings(session, callback);
    }

    public final void removeObservers() {
        observers.clear();
    }

    /**
     * True once the settings fetch has answered, with success or failure.
     */
    public final boolean isActive() {
        return settingsLoaded;
    }

    private void notifyObservers(SettingsCallback answered) {
        // Iterates a copy so callbacks may observe or clear observers during notification. The
        // answering callback is skipped so it is not called twice for one response.
        for (SettingsCallback observer : new ArrayList<>(observers)) {
            if (observer != answered) {
                observer.onSettings(this.settings);
            }
        }
    }

    /**
     * On failure, the settings already in memory (from preferences or an earlier fetch) are kept
     * and still count as loaded.
     */
    private void handleFailure(final RuntimeRequest request, final SettingsCallback callback, int code, String msg) {
        settingsLoaded = true;
        checkNetInfoDisplay(request.gameCode);

        callback.onSettings(this.settings);
        notifyObservers(callback);

        EventBuses.globalBus.post(new SettingsChangedEvent(settings));
    }

    private void handleSuccess(final RuntimeRequest request, final SettingsCallback callback, CommonSettingResponse response) {
        // Replaces the whole object, so preference values and earlier setter changes are not
        // merged into the response.
        this.settings = response;
        settingsLoaded = true;
        // Checked after the replacement, so the forcing rule applies to the server's value.
        checkNetInfoDisplay(request.gameCode);

        callback.onSettings(this.settings);
        notifyObservers(callback);

        EventBuses.globalBus.post(new SettingsChangedEvent(settings));
    }

    /**
     * Maps stored modes 0, 1 and 2 to keyboard types, and any other value falls back to
     * ONLY_MOUSE; setKeyBoardType writes the inverse mapping.
     */
    public final InputView.KeyBoardType getKeyBoardType() {
        int setting = settings.pcKeyMode;
        switch (setting) {
            case 0:
                return InputView.KeyBoardType.ONLY_MOUSE;
            case 1:
                return InputView.KeyBoardType.KEY_MOUSE;
            case 2:
                return InputView.KeyBoardType.JOY_PAD;
        }
        return InputView.KeyBoardType.ONLY_MOUSE;
    }

    /**
     * Maps stored modes 0, 1 and 2 to mouse types, and any other value falls back to NONE;
     * setMouseType writes the inverse mapping.
     */
    public final InputView.MouseType getMouseType() {
        int setting = settings.pcMouseMode;
        switch (setting) {
            case 0:
                return InputView.MouseType.NONE;
            case 1:
                return InputView.MouseType.TOUCH_MOUSE;
            case 2:
                return InputView.MouseType.MOVE_MOUSE;
        }
        return InputView.MouseType.NONE;
    }

    public final boolean isAllowHaltBackend() {
        return settings.allowHaltBackend;
    }

    /**
     * 能用 移动鼠标
     */
    public final boolean canUseMoveMouse() {
        // Joypad mode rules out the moving mouse whatever mouse mode is stored.
        if (InputView.KeyBoardType.JOY_PAD.equals(getKeyBoardType())) {
            return false;
        }
        return InputView.MouseType.MOVE_MOUSE.equals(getMouseType());
    }

    public final void refreshNetworkDisplay() {
        // When the overlay is on only because it was forced, false is saved so the forced state
        // does not become the stored choice, and true is then restored in memory. For example, a
        // listed game with a stored false saves false and keeps showing the overlay.
        boolean needCompensate = !networkOverridden && showNetworkForced && settings.showNetwork;
        if (needCompensate) {
            settings.showNetwork = false;
        }
        saveSettings(settings);
        if (needCompensate) {
            settings.showNetwork = true;
        }
    }

    public final void setAllowHaltBackend(final GameSession session, boolean allow) {
        settings.allowHaltBackend = allow;
        uploadSetting(session, "allow_halt_backend", allow);
    }

    public final void setHapticFeedback(final GameSession session, boolean hapticFeedback) {
        settings.setHapticFeedback(hapticFeedback);
        uploadSetting(session, "vibration_switch", hapticFeedback);
    }

    public final void setTwoFingerSlide(final GameSession session, boolean twoFingerSlide) {
        settings.enableTwoFingerSlide = twoFingerSlide;
        uploadSetting(session, "enable_two_finger_scrolling", twoFingerSlide);
    }

    public final void setKeyTransparency(final GameSession session, int transparency) {
        settings.keyTransparency = transparency;
        uploadSetting(session, "pc_key_transparency", transparency);
    }

    public final void setKeyBoardType(final GameSession session, InputView.KeyBoardType keyBoardType) {
        int mode = 0;
        switch (keyBoardType) {
            case ONLY_MOUSE:
                mode = 0;
                break;
            case KEY_MOUSE:
                mode = 1;
                break;
            case JOY_PAD:
                mode = 2;
                break;
        }
        settings.pcKeyMode = mode;
        uploadSetting(session, "key_mode", mode);
    }

    /**
     * The level is converted by the settings object, and the converted sensitivity is what gets
     * uploaded and returned.
     */
    public final float setMouseSensitivity(final GameSession session, int level) {
        settings.setMouseSensitivity(level);
        uploadSetting(session, "pc_mouse_sensitivity", settings.getMouseSensitivity());
        return settings.getMouseSensitivity();
    }

    public final void setMouseType(final GameSession session, InputView.MouseType mouseType) {
        int mode = 0;
        switch (mouseType) {
            case NONE:
                mode = 0;
                break;
            case TOUCH_MOUSE:
                mode = 1;
                break;
            case MOVE_MOUSE:
                mode = 2;
                break;
        }
        settings.pcMouseMode = mode;
        uploadSetting(session, "mouse_mode", mode);
    }

    /**
     * Without overridden, the change stays in memory and is not uploaded. With it, the choice is
     * uploaded, and for this manager both forcing and refreshNetworkDisplay's compensation stop.
     */
    public final void setShowNetwork(final GameSession session, boolean showNetwork, boolean overridden) {
        settings.showNetwork = showNetwork;
        if (overridden) {
            networkOverridden = true;
            uploadSetting(session, "show_network", showNetwork);
        }
    }
}
