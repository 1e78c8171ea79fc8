/*
 * Offers the user a restart-game dialog and sends the restart request when confirmed.
 * showRestartDialog posts a NoticeView on the global bus and reports that it was shown. Confirming
 * calls restartGame, reports the click and runs the caller's action, while cancelling only
 * reports. A successful restart records its time, which isRestartAllowed uses to keep restarts
 * more than a minute apart.
 */
package com.netease.android.cloudgame.gaming.core;

import android.view.View;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.report.ReportService;
import app.report.ReportServiceHolder;
import app.resources.ResourceIdsPrimary;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import logging.Logger;

public final class RestartGameUtil {
   public static final RestartGameUtil INSTANCE = new RestartGameUtil();

    /**
     * Wall-clock milliseconds of the last successful restart. The initial 0 allows restarts from
     * the start, and failures leave it unchanged.
     */
    private static long lastRestartTime = 0;

    private RestartGameUtil() {
    }

    /**
     * 重启游戏
     */
    private final void restartGame(String gameCode,
                                      final SimpleHttp.ResponseCallback<SimpleHttp.Response> successCallback,
                                      SimpleHttp.ErrorCallback errorCallback) {
        String url = ApiUrls.buildUrl("/api/v2/restart_game/%s", gameCode);
        RestartGameRequest restartRequest = new RestartGameRequest(url);
        restartRequest.setSuccessCallback(response -> onRestartSuccess(successCallback, response));
        restartRequest.setErrorCallback(((i, s) -> onRestartFailure(errorCallback, i, s)));
        restartRequest.send();
    }

    /**
     * The time is recorded after the caller's callback has run.
     */
    private static final void onRestartSuccess(SimpleHttp.ResponseCallback successCallback, SimpleHttp.Response it) {
        Logger.d("RestartGameUtil", "restart game success");
        if (successCallback != null) {
            successCallback.onSuccess(it);
        }
        lastRestartTime = System.currentTimeMillis();
    }

    private static final void onRestartFailure(SimpleHttp.ErrorCallback errorCallback, int code, String msg) {
        Logger.w("RestartGameUtil", "restart game failure, " + code + ", " + msg);
        if (errorCallback != null) {
            errorCallback.onError(code, msg);
        }
    }

    /**
     * 判断是否可以重启游戏
     */
    public static final boolean isRestartAllowed() {
        // Allowed only once more than 60 s have passed: after a success at time t, calls return
        // false until strictly after t + 60 s.
        return System.currentTimeMillis() -  lastRestartTime > 60 * 1000;
    }

    public static final void showRestartDialog(String gameCode, Function0<Unit> onConfirm) {
        EventBuses.globalBus.post(new NoticeView.NoticeBuilder(
                ExtFunctionsKt.getResString(ResourceIdsPrimary.res2131887273),
                ExtFunctionsKt.getResString(ResourceIdsPrimary.res2131886557),
                "",
                ExtFunctionsKt.getResString(ResourceIdsPrimary.res2131886479),
                it -> onConfirmClick(gameCode, onConfirm, it),
                RestartGameUtil::onCancelClick, true));

        // 弹窗上报
        ReportService.ReportDefaults.userV2$default(ReportServiceHolder.INSTANCE.getService(), "click_restart_mobilegame_show", null, 2, null);
    }

    private static final void onConfirmClick(String gameCode, Function0<Unit> onConfirm, View it) {
        // No callbacks are passed, but a success still updates lastRestartTime. onConfirm runs
        // right after the request is sent, without waiting for the reply.
        INSTANCE.restartGame(gameCode, null, null);
        // 点击确认
        ReportService.ReportDefaults.userV2$default(ReportServiceHolder.INSTANCE.getService(), "view_restart_game_mobileconfirm", null, 2, null);
        if (onConfirm != null) {
            onConfirm.invoke();
        }
    }

    private static final void onCancelClick(View it) {
        // 点击取消
        ReportService.ReportDefaults.userV2$default(ReportServiceHolder.INSTANCE.getService(), "view_restart_game_mobilecancel", null, 2, null);
    }
}
