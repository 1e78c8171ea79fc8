/*
 * Maps the quality names low, middle, high and bluray to resolution ids "1" to "4" and switches
 * the video view's resolution. fetchGameResolution runs once, fetching the game's info and
 * switching to id "4" when the game supports Blu-ray, otherwise to the request's quality.
 * applyRequestedQuality switches on a user request and keeps its callback until onChoiceResult
 * reports the id the stream chose. currentQuality tracks the last reported choice so switches to
 * the same quality are skipped, and each switch is announced on the global bus as a
 * MobileResolutionEvent.
 */
package com.netease.haima.core;

import android.text.TextUtils;

import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.beans.ResolutionInfo;
import com.haima.hmcp.widgets.HmcpVideoView;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuHandler;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;

import logging.Logger;
import app.websocket.WebSocketManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海马云清晰度 id 与画质名称之间的转换，以及清晰度切换
 */
public final class ResolutionController {
    /**
     * Set through setVideoView; every switch is skipped while it is null.
     */
    HmcpVideoView videoView;
    /**
     * Callback of the latest applyRequestedQuality call; answered and cleared by onChoiceResult.
     */
    WebSocketManager.ResponseCallback pendingCallback;

    /**
     * True until the first fetchGameResolution call clears it, so later calls return at once.
     */
    private boolean checked = true;
    private String currentQuality = "high";
    /**
     * Holds an id such as "4", not a quality name.
     */
    private String requestedQuality = "";

    /**
     * Unknown names, such as "auto", fall back to "3".
     */
    private static String qualityToCode(String quality) {
        switch (quality) {
            case "low":
                return "1";
            case "middle":
                return "2";
            case "high":
                return "3";
            case "bluray":
                return "4";
        }

        return "3";
    }

    /**
     * Unknown ids fall back to "high", so getQualityOf returns "" only for a null info or an empty
     * id.
     */
    private static String codeToQuality(String id) {
        switch (id) {
            case "1":
                return "low";
            case "2":
                return "middle";
            case "3":
                return "high";
            case "4":
                return "bluray";
        }

        return "high";
    }

    public static String getQualityOf(ResolutionInfo r) {
        if (r == null || TextUtils.isEmpty(r.id)) {
            return "";
        }

        return codeToQuality(r.id);
    }

    void setVideoView(HmcpVideoView videoView) {
        this.videoView = videoView;
    }

    void fetchGameResolution(RuntimeRequest request, HmcpManager manager) {
        if (!checked) return;
        checked = false;

        // The game code fills the path; a reply runs handleGameInfo and an error runs
        // handleGameInfoError.
        new SimpleHttp.GetRequest<GameInfo>(ApiUrls.buildUrl("/api/v2/games/%s", request.gameCode)) {{
            successCallback = (data) -> handleGameInfo(request, manager, data);
            errorCallback = (code, msg) -> handleGameInfoError(request, manager, code, msg);
        }}.send();
    }

    void onChoiceResult(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            String id = jsonObject.optString("defaultChoiceId", "");
            // The callback gets a ResultData with an empty body when the chosen id equals the
            // requested one, else null: requesting "4" while the stream reports "3" gives null.
            if (!TextUtils.isEmpty(requestedQuality) && pendingCallback != null) {
                pendingCallback.onResponse(
                        requestedQuality.equals(id) ? new ResultData("") : null);
            }
            // The reported id updates the menu and currentQuality even when no request is pending.
            EventBuses.globalBus.post(new MobileMenuHandler.MobileResolutionEvent(codeToQuality(id)));
            currentQuality = codeToQuality(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cleared even when parsing fails, so each pending callback is answered at most once here.
        pendingCallback = null;
    }

    void applyRequestedQuality(List<ResolutionInfo> resolutionInfoList, String quality
            , WebSocketManager.ResponseCallback callback) {
        // Stored before the search so onChoiceResult can answer once the stream reports the new
        // choice.
        pendingCallback = callback;

        requestedQuality = qualityToCode(quality);

        boolean isFound = false;
        if (resolutionInfoList != null && !resolutionInfoList.isEmpty()) {
            for (ResolutionInfo resolutionInfo : resolutionInfoList) {
                if (requestedQuality.equals(resolutionInfo.id)) {
                    isFound = true;
                    if (videoView != null) {
                        videoView.onSwitchResolution(0, resolutionInfo, 0);
                    }
                    break;
                }
            }
        }

        // When the id is not offered, for example "4" against a list with only "1" to "3", the
        // callback gets null at once and is cleared.
        if (!isFound && callback != null) {
            pendingCallback = null;
            callback.onResponse(null);
        }
    }

    private void handleGameInfo(RuntimeRequest request, HmcpManager manager, GameInfo info) {
        Logger.debug("HaiMaResolution", "checkIsSupportAllBlueRay, "
                + info.isBluRaySupported() + ", " + request.quality);

        if (manager == null) {
            return;
        }

        // Without Blu-ray, switches to request.quality unless it already equals currentQuality;
        // the event is posted only when a view exists to switch.
        if (!info.isBluRaySupported()) {
            if (currentQuality.equals(request.quality)) {
                return;
            }

            List<ResolutionInfo> resolutionList = manager.getResolutionDatas();
            for (ResolutionInfo r : resolutionList) {
                if (qualityToCode(request.quality).equals(r.id)) {
                    if (videoView != null) {
                        videoView.onSwitchResolution(0, r, 0);

                        EventBuses.globalBus.post(
                                new MobileMenuHandler.MobileResolutionEvent(request.quality));
                    }
                    break;
                }
            }
        } else {
            // With Blu-ray, the event is posted before the list is searched, so the menu shows
            // bluray even if no view is set or no id "4" entry exists; the loop has no break and
            // switches on every "4" entry.
            if (currentQuality.equals(codeToQuality("4"))) {
                return;
            }

            EventBuses.globalBus.post(
                    new MobileMenuHandler.MobileResolutionEvent(codeToQuality("4")));

            List<ResolutionInfo> resolutionList = manager.getResolutionDatas();
            for (ResolutionInfo r : resolutionList) {
                if ("4".equals(r.id)) {
                    if (videoView != null) {
                        videoView.onSwitchResolution(0, r, 0);
                    }
                }
            }
        }
    }

    /**
     * On a fetch failure, falls back to the same switch to request.quality as the non-Blu-ray
     * path.
     */
    private void handleGameInfoError(
            RuntimeRequest request, HmcpManager manager, int code, String message) {
        Logger.warn("HaiMaResolution", "get game info error, code = " + code
                + ", msg = " + message);

        if (currentQuality.equals(request.quality) || manager == null) {
            return;
        }

        List<ResolutionInfo> resolutionList = manager.getResolutionDatas();
        for (ResolutionInfo r : resolutionList) {
            if (qualityToCode(request.quality).equals(r.id)) {
                if (videoView != null) {
                    videoView.onSwitchResolution(0, r, 0);

                    EventBuses.globalBus.post(
                            new MobileMenuHandler.MobileResolutionEvent(request.quality));
                }
                break;
            }
        }
    }
}
