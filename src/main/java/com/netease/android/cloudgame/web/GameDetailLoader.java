/*
 * Fetches a game's details and its menu resources over HTTP for the session's game code and posts
 * each successful result on the global event bus. When the details arrive, it also passes the
 * audio and video flags to the input handler. If GPS is enabled, it also passes the GPS tips to
 * the handler along with the view. Two volatile flags record successful loads so later calls skip
 * work already done. Nothing is requested when the session has no request or its game code is
 * empty.
 */
package com.netease.android.cloudgame.web;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.data.MenuResourceResp;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;

import java.util.List;

import app.gameevent.MenuResourceList;

import logging.Logger;

public class GameDetailLoader {
    private static final String TAG = "HandleLoginGameDetails";

    /**
     * Set only by the success callbacks; volatile so a write made on whichever thread runs a
     * callback is visible to later calls.
     */
    volatile boolean gameDetailLoaded = false;
    volatile boolean menuResourceLoaded = false;

    public void loadGameData(FrameLayout view, GameSession data, GeneralMobileServerInputHandler inputHandler) {
        // check is already loaded
        if (gameDetailLoaded) {
            return;
        }

        // load game details
        if (data.getRequest() != null
                && !TextUtils.isEmpty(data.getRequest().gameCode)) {
            // The flag flips only on success, so a call made while this request is pending, or
            // after it failed, sends it again.
            new SimpleHttp.GetRequest<GameInfo>(ApiUrls.buildUrl("/api/v2/games/%s", data.getRequest().gameCode)) {
                {
                    // The instance initializer sets both callbacks before send() is reached.
                    successCallback = gi -> onGameLoaded(gi);
                    errorCallback = (code, errorMsg) -> onGameError(code, errorMsg);
                }

                private void onGameLoaded(GameInfo gi) {
                    GameDetailLoader.this.gameDetailLoaded = true;
                    EventBuses.globalBus.post(gi);
                    inputHandler.setGameInputState(gi.isEnableGameAudio(), gi.isEnableGameVideo());
                    if (gi.isEnableGps()) {
                        // GPS tips go to the handler only when the game enables GPS.
                        inputHandler.handleDeviceCommand(view, gi.getGpsTips());
                    }
                }

                private static void onGameError(int code, String errorMsg) {

                }
            }.send();

            // sync menu resources
            if (menuResourceLoaded) {
                // This return only skips the menu request, since nothing follows it in the method.
                return;
            }

            // Sent in the same call as the details request and independent of its outcome.
            new SimpleHttp.GetRequest<List<MenuResourceResp>>(ApiUrls.buildUrl("/api/v2/ball_res?game_code=%s", data.getRequest().gameCode)) {
                {
                    successCallback = list -> onMenuResourcesLoaded(list);
                    errorCallback = (code, errorMsg) -> onMenuResourcesError(code, errorMsg);
                }

                private void onMenuResourcesLoaded(List<MenuResourceResp> list) {
                    Logger.info(TAG, "sync menu resource success, size = " + list.size());
                    GameDetailLoader.this.menuResourceLoaded = true;
                    // Wrapped so the post carries its own type rather than a bare List.
                    EventBuses.globalBus.post(new MenuResourceList(list));
                }

                private static void onMenuResourcesError(int code, String errorMsg) {
                    // Failures are only logged; the flag stays false, so the next call retries.
                    Logger.info(TAG, "sync menu resource fail, code = " + code + ", msg = " + errorMsg);
                }
            }.send();
        }
    }
}
