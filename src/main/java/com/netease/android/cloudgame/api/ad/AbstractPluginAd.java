/*
 * Base plugin that answers the SessionState interface from the "ads_scene_cloudpc" group held by
 * CustomizeSettingsConfig, plus one long stored in SpUtils. install asks the config store to fetch
 * the "ads_reward" and "ads_scene_cloudpc" groups. Every reader then looks up one key and falls
 * back to the default passed in its call. The three boolean methods each combine the global switch
 * with one scene switch. The two string methods map the value of LoginStore.getUidSuffix() to a
 * group name, and the integer methods return raw config values.
 */
package com.netease.android.cloudgame.api.ad;

import android.text.TextUtils;

import com.netease.android.cloudgame.utils.SpUtils;

import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

import org.json.JSONObject;

import logging.Logger;

import app.login.LoginStore;

import app.device.CustomizeSettingsConfig;

import app.contract.SessionState;

import app.res2.PluginBase;

public abstract class AbstractPluginAd extends PluginBase implements SessionState {

    private final String tag = "ADS.AbstractPluginAd";

    @Override
    public void install() {
        CustomizeSettingsConfig.instance.fetchMultiGroupKeys("ads_reward", "ads_scene_cloudpc");
    }

    @Override
    public void uninstall() {

    }

    @Override
    public boolean isConnected() {
        // Only the value 1 turns a switch on; 0, a missing key (default 0) or any other number
        // means off.
        boolean mobileSwitch = CustomizeSettingsConfig.instance.getInt("ads_scene_cloudpc", "timesup_ads_switch", 0) == 1;
        Logger.i(tag, "timeup switch " + mobileSwitch);
        return isGlobalSwitchOn() && mobileSwitch;
    }

    @Override
    public String getSessionStatus() {
        // The raw value is read as a JSON object mapping group names to comma-separated suffix
        // lists. For example, with {"a":"1,2","b":"3"}, a suffix of "3" returns "b".
        String group = CustomizeSettingsConfig.instance.getRawValue("ads_scene_cloudpc", "open_game_gray_release_group");
        try {
            String uidSuffix = LoginStore.getUidSuffix();
            Logger.i(tag, "mobile game group " + group + ", uid suffix " + uidSuffix);
            if (!TextUtils.isEmpty(uidSuffix) && (!TextUtils.isEmpty(group))) {
                JSONObject json = new JSONObject(group);
                Iterator<String> itor = json.keys();
                while (itor.hasNext()) {
                    String key = itor.next();
                    // The split does not trim, so "1, 2" gives " 2", which does not match a suffix
                    // of "2". The first key in JSONObject iteration order whose list contains the
                    // suffix wins.
                    List<String> items = StringsKt.split(json.getString(key), new char[]{','}, false, 0);
                    if (items.contains(uidSuffix)) {
                        return key;
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a key whose value is not a string ends up here and yields "", the
            // same result as no match.
            Logger.e(tag, e);
            return "";
        }
        return "";
    }

    @Override
    public String getSessionId() {
        String group = CustomizeSettingsConfig.instance.getRawValue("ads_scene_cloudpc", "open_pc_game_gray_release_group");
        try {
            String uidSuffix = LoginStore.getUidSuffix();
            Logger.i(tag, "pc game group " + group + ", uid suffix " + uidSuffix);
            // Unlike getSessionStatus, this method does not check the group string for emptiness.
            // An empty or missing value makes the JSONObject constructor throw, and the catch
            // below logs the exception and falls through to "".
            if (!TextUtils.isEmpty(uidSuffix)) {
                JSONObject json = new JSONObject(group);
                Iterator<String> itor = json.keys();
                while (itor.hasNext()) {
                    String key = itor.next();
                    List<String> items = StringsKt.split(json.getString(key), new char[]{','}, false, 0);
                    if (items.contains(uidSuffix)) {
                        return key;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(tag, e);
        }
        return "";
    }

    @Override
    public long getSessionDuration() {
        // Stored in preferences, so the value survives restarts; it reads 0 when nothing has been
        // written. setSessionDuration writes the same key.
        return SpUtils.INSTANCE.getLong("last_reward_success_time", 0L);
    }

    @Override
    public void setSessionDuration(long value) {
        SpUtils.INSTANCE.putLong("last_reward_success_time", value);
    }

    @Override
    public int getQueueSize() {
        return CustomizeSettingsConfig.instance.getInt("ads_scene_cloudpc", "time_interval_before_after", 60);
    }

    @Override
    public int getPlayerCount() {
        return CustomizeSettingsConfig.instance.getInt("ads_scene_cloudpc", "open_screen_countdown", 6);
    }

    @Override
    public boolean isReady() {
        boolean mobileSwitch = CustomizeSettingsConfig.instance.getInt("ads_scene_cloudpc", "open_pc_game_swtich", 0) == 1;
        Logger.i(tag, "pc switch " + mobileSwitch);
        return isGlobalSwitchOn() && mobileSwitch;
    }

    @Override
    public boolean isPaused() {
        boolean mobileSwitch = CustomizeSettingsConfig.instance.getInt("ads_scene_cloudpc", "open_game_swtich", 0) == 1;
        Logger.i(tag, "mobile switch " + mobileSwitch);
        return isGlobalSwitchOn() && mobileSwitch;
    }

    /**
     * 全局开关
     */
    public boolean isGlobalSwitchOn() {
        // Gates all three scene switches: while this is off, isConnected, isReady and isPaused
        // return false whatever their own keys hold.
        boolean globalSwitch = CustomizeSettingsConfig.instance.getInt("ads_scene_cloudpc", "global_switch", 0) == 1;
        Logger.i(tag, "global switch " + globalSwitch);
        return globalSwitch;
    }

    @Override
    public int getRetryCount() {
        return CustomizeSettingsConfig.instance.getInt("ads_scene_cloudpc", "open_ad_timeout", 4000);
    }

}
