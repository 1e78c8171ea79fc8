/*
 * Dispatches text commands from the remote cloud device to local handlers on the phone.
 * handleCommand splits a space-separated string, reads the first token as a numeric id and routes
 * it to one of these handlers: touch, orientation, soft keyboard, clipboard, link, screenshot,
 * share, upload, video record or game input. Most helpers are created lazily on first use and kept
 * in fields, so later commands reuse the same instance and the frame layout it was first given.
 * The public entry points that take a frame layout return early when it is not attached to a
 * window. release resets the keyboard, cancels the player stats object, releases camera state and
 * drops pending orientation requests.
 */
package com.netease.android.cloudgame.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import app.gameview.RtcClient;
import app.contract.UserInfoService;
import app.res2.ServiceLocator;
import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;
import app.videorecord.ui.RecordView2;
import app.activityresult.ApplicationHolder;
import screenshot.ScreenshotSaver;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog;
import com.netease.android.cloudgame.commonui.dialog.DialogHelper;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.Input.MobileLocalSoftKeyboardView;
import com.netease.android.cloudgame.gaming.core.ClipboardHandler;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService;
import com.netease.android.cloudgame.utils.LinkOpener;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ViewUtils;
import com.netease.android.cloudgame.utils.WebViewLauncher;

import recordevent.RecordStateEvent;

import stats.EventStats;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * 通用手机设备响应远端命令
 */
public final class GeneralMobileServerInputHandler {

    /**
     * Created eagerly, but bound to a frame layout and surface view only by the first game command
     * (ids 10, 11, 13 or 14).
     */
    private final MobileDeviceHandler gameInputHandler = new MobileDeviceHandler();
    /**
     * The session's player, cast to EventStats; it also acts as the image picker and upload source
     * for handleUploadImage, and is cancelled in release.
     */
    private final EventStats screenshotStats;
    /**
     * Created by the first handleDeviceCommand call and reused afterwards.
     */
    private LocationReporter diskUsageUpdate = null;
    /**
     * Created by the first touch command (id 9) and kept with the view and running context it was
     * built from.
     */
    private BusinessMessageHandler touchInterceptor = null;
    /**
     * Created by the first keyboard command (id 1 or 2); until then dispatchKeyEvent returns
     * false.
     */
    private MobileLocalSoftKeyboardView.SoftKeyboardController localkeyboard = null;
    private OrientationHandler touchController = new OrientationHandler();
    private ScreenshotSaver imageDownloader;//截图
    private UploadHandler uploadHandler; // 上传
    /**
     * Set before the share dialog is posted to the UI thread and cleared by its dismiss listener;
     * volatile so that writes from the calling thread and the UI thread are seen by both.
     */
    private volatile boolean shareDialogShowing = false;

    public GeneralMobileServerInputHandler(GameSession session) {
        this.screenshotStats = (EventStats) session.getPlayer();
    }

    /**
     * Only the keyboard, stats, camera state and orientation are reset; the lazily created helpers
     * stay in their fields.
     */
    public final void release() {
        if (localkeyboard != null) {
            localkeyboard.reset();
        }
        if (screenshotStats != null) {
            screenshotStats.cancel();
        }
        this.gameInputHandler.releaseCameraState();
        touchController.cancelPendingOrientation();
    }

    /**
     * Returns -1 when the first token is missing or not all digits. An empty token, or a number
     * too large for int, passes the digit check but fails parseInt; that failure is logged and
     * also yields -1, which falls to the default branch.
     */
    private int parseCommandId(String[] ps) {
        if (ps.length < 1 || !TextUtils.isDigitsOnly(ps[0])) {
            return -1;
        }
        int id = -1;
        try {
            id = Integer.parseInt(ps[0]);
        } catch (NumberFormatException e) {
            Logger.error("unknown command", ps[0], e);
        }
        return id;
    }

    /**
     * Expects "<id> <p1> <p2> <p3>"; missing parameters become empty strings. For "8 x", the id is
     * 8 and p1 "x" goes to the orientation handler. Nothing runs for null or empty input or when
     * the frame layout is detached.
     */
    public final void handleCommand(String cmd, FrameLayout frameLayout) {
        if (cmd == null || TextUtils.isEmpty(cmd)) {
            return;
        }
        Logger.infoFormat("GeneralMobileServerInputHandler", "handleCmd %s", cmd);
        if (!ViewCompat.isAttachedToWindow(frameLayout)) {
            return;
        }

        // The split uses single spaces, so a doubled space yields an empty token and shifts later
        // parameters: "9  a" gives p1 "" and p2 "a".
        String[] ps = cmd.split(" ");
        int cmdId = parseCommandId(ps);
        String p1 = ps.length >= 2 ? ps[1] : "";
        String p2 = ps.length >= 3 ? ps[2] : "";
        String p3 = ps.length >= 4 ? ps[3] : "";
        switch (cmdId) {
            case 9:
                handleTouchCommand(frameLayout, p1);
                break;
            case 8:
                touchController.requestOrientation(frameLayout, p1);
                break;
            case 1:
            case 2:
                // Keyboard commands pass p2, the third token, as the keyboard type; p1 is not
                // used.
                showSoftKeyboard(frameLayout, p2, cmdId);
                break;
            case 19:
                notifyDownloadVideo(frameLayout, p1, p2, p3);
                break;
            case 21: {
                // Clipboard text keeps its own spaces because the id and one separator are cut off
                // the raw command instead of using the split tokens. For "21 a b", pLen is 3 and
                // content is "a b"; a bare "21" gives an empty string.
                int pLen = String.valueOf(cmdId).length() + 1;
                String content = cmd.length() >= pLen ? cmd.substring(pLen) : "";
                EventBuses.globalBus.post(new ClipboardHandler.ClipTextEvent(content));
                break;
            }
            case 22:
                handleRemainingDisk(frameLayout.getContext(), p1);
                break;
            case 23:
                if (!TextUtils.isEmpty(p1)) {
                    Activity activity = ViewUtils.getActivity(frameLayout);
                    if (activity != null) {
                        LinkOpener.open(activity, p1);
                    }
                }
                break;
            case 10:
            case 11:
            case 13:
            case 14:
                // Game commands also read only p2.
                handleGameCommand(frameLayout, cmdId, p2);
                break;
            case 12:
                PageRouter.openExternalUrl(frameLayout.getContext(), p1);
                break;
            case 17:
                handleDownloadImage(frameLayout, p1);
                break;
            case 15:
                handleShare(frameLayout);
                break;
            case 16:
                handleUploadImage(frameLayout, false);
                break;
            default:
                break;
        }
    }

    /**
     * The interceptor keeps the view and running context of the first call; later calls reuse it
     * even with a different view.
     */
    private void handleTouchCommand(View view, String command) {
        if (touchInterceptor == null) {
            touchInterceptor = new BusinessMessageHandler(view, RunningContexts.getRunningContext(view.getContext()));
        }
        touchInterceptor.sendBusinessMessage(command);
    }

    public void showSoftKeyboard(FrameLayout frameLayout, String type, int cmdId) {
        if (localkeyboard == null) {
            localkeyboard = new MobileLocalSoftKeyboardView.SoftKeyboardController();
        }
        localkeyboard.handleCommand(cmdId, type, frameLayout);
    }

    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (localkeyboard == null) {
            return false;
        }
        return localkeyboard.dispatchKey(event);
    }

    /**
     * Each request answers through a callback that sends the result back as event 13, but only if
     * the frame layout is still attached at that time.
     */
    public final void handleDeviceCommand(FrameLayout frameLayout, String cmd) {
        if (!ViewCompat.isAttachedToWindow(frameLayout)) {
            return;
        }
        if (diskUsageUpdate == null) {
            diskUsageUpdate = new LocationReporter();
        }
        diskUsageUpdate.requestLocation(ViewUtils.getActivity(frameLayout), cmd, s -> notifyUploadFinished(frameLayout, s));
    }

    private static void notifyUploadFinished(FrameLayout frameLayout, String type) {
        if (!ViewCompat.isAttachedToWindow(frameLayout)) {
            return;
        }
        RunningContexts.getRunningContext(frameLayout.getContext()).sendEvent(13, type);
    }

    /**
     * Only an Activity context can host the dialog. Non-VIP users get a low-disk alert whose
     * confirm button opens the pay page; this includes the case where no user info is loaded yet.
     * VIP users see nothing.
     */
    private void handleRemainingDisk(Context context, String remaining) {
        Logger.debug("GeneralMobileServerInputHandler", "handleCloudMobileRemainingDisk, remaining:" + remaining);
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        UserInfoResponse user = ServiceLocator.getService("account", IAccountService.class).getUserInfoViewModel()
                .getUserInfoLiveData().getValue();
        boolean isVip = user != null && user.is_vip;
        if (!isVip) {
            DialogHelper.INSTANCE.createAlertDialog(activity, ResourceIdsPrimary.disk_low_title, ResourceIdsPrimary.disk_low_message, ResourceIdsPrimary.disk_low_confirm, view -> {
                openPayPage(activity, view);
            }, null).show();
        }
    }

    /**
     * With recording disabled, this falls back to the share dialog. Otherwise the url doubles as a
     * status. Marker substrings raise toasts or end the recording; any other value is taken as the
     * video location. Its media info is fetched from url + "/info?avinfo" before the record is
     * uploaded.
     */
    private void notifyDownloadVideo(FrameLayout frameLayout, String url, String size, String name) {
        boolean isEnableVideoRecord = ServiceLocator.get(UserInfoService.class).saveAccountFlag(AccountKey.VIDEO_RECORD_ENABLE, false);
        Logger.info("GeneralMobileServerInputHandler", "notifyDownloadVideo: " + url + ", size: " + size + ", isEnableVideoRecord: " + isEnableVideoRecord);
        if (!isEnableVideoRecord) {
            handleShare(frameLayout);
            return;
        }
        if (url.contains("limit_reached")) {
            ToastUtils.showToastRes(ResourceIdsPrimary.limit_reached_tip);
        } else if (url.contains("video_file_generated")) {
            // A generated file resets the three record buttons and posts a stopped recording
            // state.
            ServiceLocator.getService("videorecord", RecordView2.class).updateButtons(false, false, false);
            EventBuses.globalBus.post(new RecordStateEvent(false, false));
        } else if (url.contains("upload_failed")) {
            ToastUtils.showToastRes(ResourceIdsPrimary.upload_failed_tip);
        } else {
            // The size is converted once here and captured by both request callbacks.
            long toSize = ExtFunctionsKt.toLongOrZero(size);
            new SimpleHttp.GetRequest<SimpleHttp.Response>(url + "/info?avinfo") {
                {
                    // Success hops to the main-thread handler before parsing; failure uploads
                    // directly, without the hop.
                    stringCallback = json -> onAvInfoSuccess(url, toSize, name, json);
                    errorCallback = (code, msg) -> onAvInfoFailure(url, toSize, name, code, msg);
                }

                private static void onAvInfoSuccess(String url, long size, String name, String json) {
                    CGApp.INSTANCE.getHandler().post(() -> handleAvInfo(json, url, size, name));
                }

                private static void handleAvInfo(String json, String url, long size, String name) {
                    try {
                        // Duration comes from format.duration. A missing format object or
                        // malformed JSON still uploads the record, with an empty duration, so
                        // every path ends in an upload.
                        JSONObject formatInfo = new JSONObject(json).optJSONObject("format");
                        if (formatInfo != null) {
                            String duration = formatInfo.optString("duration");
                            ServiceLocator.getService("videorecord", RecordView2.class).uploadRecord(System.currentTimeMillis(), url, size, name, duration, "", "");
                        } else {
                            ServiceLocator.getService("videorecord", RecordView2.class).uploadRecord(System.currentTimeMillis(), url, size, name, "", "", "");
                        }
                    } catch (JSONException e) {
                        Logger.error("GeneralMobileServerInputHandler", e);
                        ServiceLocator.getService("videorecord", RecordView2.class).uploadRecord(System.currentTimeMillis(), url, size, name, "", "", "");
                    }
                }

                private static void onAvInfoFailure(String url, long size, String name, int code, String msg) {
                    Logger.warn("GeneralMobileServerInputHandler", "get avinfo failure, " + code + ", " + msg);
                    ServiceLocator.getService("videorecord", RecordView2.class).uploadRecord(System.currentTimeMillis(), url, size, name, "", "", "");
                }
            }.send();
            // Posted right after the request is sent, so the recording state changes before the
            // media-info reply arrives.
            EventBuses.globalBus.post(new RecordStateEvent(true, false));
        }
    }

    /**
     * Binding happens once, and only when the hosting activity supplies a surface view; if it does
     * not, the command is still dispatched to the unbound handler.
     */
    private void handleGameCommand(FrameLayout frameLayout, int cmdId, String opt) {
        if (gameInputHandler.isNotBound()) {
            Activity activity = ViewUtils.getActivity(frameLayout);
            if (activity instanceof GameSession.SurfaceHolder2) {
                RtcClient mediaView = ((GameSession.SurfaceHolder2) activity).getSurfaceView();
                gameInputHandler.bind(frameLayout, mediaView);
            }
        }
        gameInputHandler.dispatchCommand(cmdId, opt);
    }

    private static void openPayPage(Activity activity, View view) {
        WebViewLauncher.openFormattedUrl(activity, "#/pay?paytype=%s", "mobile");
    }

    /**
     * When the uri carries the limit marker, a toast is shown and the event is reported instead of
     * saving. Otherwise the image is saved under the running request's game code, or an empty code
     * when there is no request.
     */
    private void handleDownloadImage(FrameLayout frameLayout, String uriStr) {
        Logger.debug("GeneralMobileServerInputHandler", "handleDownloadImage: " + uriStr);

        if (imageDownloader == null) {
            imageDownloader = new ScreenshotSaver();
        }
        if (uriStr.contains("limit_reached")) {
            ToastUtils.showToastRes(ResourceIdsPrimary.limit_reached_tip);
            ApplicationHolder.getReportService().report("screenshot_frequency", null);
        } else {
            RuntimeRequest request = RunningContexts.getRunningContext(frameLayout.getContext()).getRequest();
            imageDownloader.save(frameLayout.getContext(), uriStr, (request == null) ? "" : request.gameCode, true);
        }
    }

    private void onShareDismissed(DialogInterface dialog) {
        shareDialogShowing = false;
    }

    private void showShareDialog(Activity activity) {
        CommonAlertDialog dialog = DialogHelper.INSTANCE.createCommonDialog(
                activity,
                CGApp.INSTANCE.getResources().getString(ResourceIdsPrimary.share_dialog_title),
                "",
                CGApp.INSTANCE.getResources().getString(ResourceIdsPrimary.share_dialog_confirm),
                "",
                null,
                null
        );
        dialog.setOnDismissListener(this::onShareDismissed);
        dialog.show();
        shareDialogShowing = true;
        ApplicationHolder.getReportService().report("gy_share_show", null);
    }

    /**
     * Does nothing without an activity or while a dialog is already up. The flag is set here,
     * before the UI-thread post, so a second call that arrives before the dialog appears is
     * dropped as well.
     */
    private void handleShare(FrameLayout frameLayout) {
        Logger.info("GeneralMobileServerInputHandler", "handleShare");
        Activity activity = ViewUtils.getActivity(frameLayout);
        if (activity == null) {
            return;
        }
        if (shareDialogShowing) {
            return;
        }
        shareDialogShowing = true;
        activity.runOnUiThread(() -> showShareDialog(activity));
    }

    /**
     * Progress is forwarded to the upload handler. A successful upload with a non-empty url is
     * sent to the remote side as event 18, if the layout is still attached.
     */
    private void onUploadUpdate(FrameLayout frameLayout, UploadHandler.UploadEvent event) {
        if (uploadHandler != null) {
            uploadHandler.update(event);
        }
        if (event.status == UploadHandler.UploadStatus.SUCCESS
                && !TextUtils.isEmpty(event.url)
                && ViewCompat.isAttachedToWindow(frameLayout)) {
            RunningContexts.getRunningContext(frameLayout.getContext()).sendEvent(18, event.url);
        }
    }

    /**
     * The listener and upload handler are created only on the first call, so they stay tied to
     * that call's frame layout; every call then starts a new pick.
     */
    private void handleUploadImage(FrameLayout frameLayout, boolean zoom) {
        Logger.log("GeneralMobileServerInputHandler", "handleUploadImage", zoom);
        if (uploadHandler == null) {
            screenshotStats.setListener(e -> onUploadUpdate(frameLayout, e));
            uploadHandler = new UploadHandler(frameLayout, screenshotStats, 20);
        }
        screenshotStats.pick(zoom);
    }


    public void setGameInputState(boolean touchEnable, boolean keyboardEnable) {
        gameInputHandler.setMediaEnabled(touchEnable, keyboardEnable);
    }
}
