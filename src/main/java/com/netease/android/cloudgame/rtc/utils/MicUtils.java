/*
 * Static helpers for microphone mute that keep two separate preference stores: in-game
 * (MenuHandler) and mobile menu (MobileMenuHandler). getEngine finds the RtcClient only when the
 * context is a GameSession.SurfaceHolder2. The setters change the engine first and save the
 * preference only if the engine accepts the change.
 */
package com.netease.android.cloudgame.rtc.utils;

import android.Manifest;
import android.content.Context;

import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.view.menu.MenuHandler;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuHandler;

import app.contract.GameRegistry;
import app.gameview.RtcClient;
import app.res2.ServiceLocator;

public class MicUtils {

    final public static RtcClient getEngine(Context context) {
        if (context instanceof GameSession.SurfaceHolder2) {
            return ((GameSession.SurfaceHolder2) context).getSurfaceView();
        } else {
            return null;
        }
    }

    /**
     * Allowed only when the in-game preference is not muted and the registry reports RECORD_AUDIO
     * as registered.
     */
    final public static boolean isMicAllowedForGaming(Context context) {
        if (MenuHandler.GamingPrefs.isMicrophoneMute(context)) {
            return false;
        }
        ServiceLocator locator = ServiceLocator.INSTANCE;
        return ServiceLocator.get(GameRegistry.class).isGameRegistered(Manifest.permission.RECORD_AUDIO);
    }

    final public static boolean isMicAllowedForMenu(Context context) {
        if (MobileMenuHandler.MobileGamingPrefs.isMicrophoneMute(context)) {
            return false;
        }
        ServiceLocator locator = ServiceLocator.INSTANCE;
        return ServiceLocator.get(GameRegistry.class).isGameRegistered(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * A muted microphone is one the engine reports as not enabled; with no engine the result is
     * false, meaning not muted.
     */
    final public static boolean isMicMuted(Context context) {
        RtcClient engine = getEngine(context);
        if (engine != null) {
            return !engine.isSupportMicrophoneEnabled();
        }
        return false;
    }

    /**
     * Returns false with no engine or when the engine rejects the change; the preference is
     * written only on success, so it never records a state the engine refused.
     */
    final public static boolean setMicMutedGaming(Context context, boolean isMute) {
        RtcClient engine = getEngine(context);
        if (engine == null) {
            return false;
        }
        if (engine.setMicrophoneMute(isMute)) {
            MenuHandler.GamingPrefs.setMicrophoneMute(context, isMute);
            return true;
        }
        return false;
    }

    final public static boolean setMicMutedMenu(Context context, boolean isMute) {
        RtcClient engine = getEngine(context);
        if (engine == null) {
            return false;
        }
        if (engine.setMicrophoneMute(isMute)) {
            MobileMenuHandler.MobileGamingPrefs.setMicrophoneMute(context, isMute);
            return true;
        }

        return false;
    }

}
