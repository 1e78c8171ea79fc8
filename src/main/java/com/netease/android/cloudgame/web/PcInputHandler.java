/*
 * Parses space-separated commands whose first token is a numeric code. Code 109 posts the next
 * token as text, 110 posts it Base64-decoded as clipboard text, and 108 shows a screenshot status
 * or saves the image. Commands for a container that is not attached to a window, and unknown
 * codes, do nothing.
 */
package com.netease.android.cloudgame.web;

import android.text.TextUtils;
import android.util.Base64;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import app.activityresult.ApplicationHolder;
import app.gameevent.TextValue;
import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.ClipboardHandler;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import screenshot.ScreenshotSaver;

import java.nio.charset.StandardCharsets;

import logging.Logger;

public final class PcInputHandler {

    /**
     * Created by the first screenshot command and reused after that.
     */
    private ScreenshotSaver imageDownloader;

    /**
     * Returns -1 for any first token that is not a whole int. isDigitsOnly("") is true, so a
     * command that starts with a space reaches parseInt and is caught there, as is a number too
     * large for int.
     */
    private int parseCommandCode(String[] parts) {
        if (parts.length < 1 || !TextUtils.isDigitsOnly(parts[0])) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            Logger.error("unknown command", parts[0], e);
            return -1;
        }
    }

    /**
     * The payload is checked for two status markers before it is treated as image data. The
     * running request's game code is passed along, or an empty string when there is no request.
     */
    private void handleDownloadImage(FrameLayout container, String payload) {
        Logger.debug("GeneralPCServerInputHandler", "handleDownloadImage: " + payload);
        if (imageDownloader == null) {
            imageDownloader = new ScreenshotSaver();
        }
        if (payload.contains("limit_reached")) {
            ToastUtils.showIconToastRes(ResourceIdsPrimary.screenshotLimitReached);
            ApplicationHolder.getReportService().userV2("screenshot_frequency", null);
        } else if (payload.contains("upload_fp_fail")) {
            ToastUtils.showIconToastRes(ResourceIdsPrimary.screenshotUploadFailed);
        } else {
            RuntimeRequest request = RunningContexts.getRunningContext(container.getContext()).getRequest();
            imageDownloader.saveScreenshot(payload, request == null ? "" : request.gameCode, false);
        }
    }

    public final void handleCommand(String cmd, FrameLayout container) {
        if (cmd == null || TextUtils.isEmpty(cmd)) {
            return;
        }
        Logger.debugFormat("GeneralPCServerInputHandler", "handleCmd %s", cmd);
        if (!ViewCompat.isAttachedToWindow(container)) {
            return;
        }
        // Splits on single spaces, so an action can't contain a space. For example, "109 hello"
        // gives code 109 and the action hello.
        String[] parts = cmd.split(" ");
        int code = parseCommandCode(parts);
        String action = parts.length >= 2 ? parts[1] : "";
        String extra = parts.length >= 3 ? parts[2] : "";
        // Code -1 and any unlisted code match no case and are ignored.
        switch (code) {
            case 109:
                if (!TextUtils.isEmpty(action)) {
                    EventBuses.globalBus.post(new TextValue(action));
                }
                break;
            case 110: {
                if (!TextUtils.isEmpty(action)) {
                    // The action is Base64 without line wrapping and decodes to UTF-8 text for the
                    // clipboard event. An empty action posts nothing.
                    String clipText = new String(Base64.decode(action, Base64.NO_WRAP), StandardCharsets.UTF_8);
                    EventBuses.globalBus.post(new ClipboardHandler.ClipTextEvent(clipText));
                }
                break;
            }
            case 108:
                handleDownloadImage(container, action);
                break;
        }
    }
}
