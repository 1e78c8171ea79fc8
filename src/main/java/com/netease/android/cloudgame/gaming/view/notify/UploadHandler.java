/*
 * Drives a single upload panel for sending an image picked from the gallery. Callers push
 * UploadEvent objects into update, which filters them through shouldUpdate, stores the accepted
 * one as currentEvent and sets the title, message and two buttons for its status. The click
 * handlers then act on currentEvent, hide the panel and may call requestUpload. requestUpload
 * enforces the success limit, then hands the storage permission, a permission dialog and openAlbum
 * to the GameRegistry service. A 30-second Handler timeout runs only while uploading and reports
 * through StatsHost.onTimeout.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.contract.GameRegistry;
import app.contract.RoomController;
import app.report.ReportServiceHolder;
import app.resources.LayoutRes;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;
import app.res2.ServiceLocator;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.dialog.DialogHelper;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.utils.LifecycleBinder;
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService;
import com.netease.android.cloudgame.utils.ConfirmResult;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ViewUtils;

import stats.StatsHost;

import logging.Logger;

public class UploadHandler {

    public enum OpenType {
        CAMERA_SCAN,
        CAMERA_UPLOAD,
        ALBUM_UPLOAD
    }

    public static class UploadEvent {
        public UploadStatus status;
        public OpenType openType;
        public String message;
        public String url;
        /**
         * Controls whether a FAIL event offers a retry button; the default is true.
         */
        public boolean showReUpload = true;

        public View.OnClickListener confirmListener;
        public View.OnClickListener cancelListener;
        public Runnable onShow;

        public UploadEvent(UploadStatus status) {
            this.status = status;
        }

        public UploadEvent(UploadStatus status, String text) {
            this(status, text, true);
        }

        public UploadEvent(UploadStatus status, String text, boolean showReUpload) {
            this.status = status;
            message = text;
            this.showReUpload = showReUpload;
        }

        /**
         * Factory for the OPEN prompt. openType selects the texts that update shows, so it has to
         * be non-null for OPEN events because update switches on it.
         */
        public static UploadEvent ofOpen(OpenType openType, View.OnClickListener confirmListener, View.OnClickListener cancelListener, Runnable onShow) {
            UploadEvent event = new UploadEvent(UploadStatus.OPEN);
            event.openType = openType;
            event.confirmListener = confirmListener;
            event.cancelListener = cancelListener;
            event.onShow = onShow;
            return event;
        }

        @Override
        public String toString() {
            return "UploadEvent{" +
                    "status=" + status +
                    ", openType=" + openType +
                    ", message='" + message + '\'' +
                    ", url='" + url + '\'' +
                    ", showReUpload=" + showReUpload +
                    "}";
        }
    }

    public enum UploadStatus {
        OPEN,           // 显示
        UPLOADING,      // 上传中
        SUCCESS,        // 成功
        FAIL,           // 失败
        CANCEL          // 取消
    }

    /**
     * The last accepted event; shouldUpdate compares new events against it, and the click handlers
     * act on it.
     */
    private UploadEvent currentEvent;
    /**
     * Counts accepted SUCCESS events over this handler's lifetime; requestUpload compares it with
     * maxCount.
     */
    private int successCount = 0;
    private final Activity activity;
    /**
     * A value of zero or less disables the limit; the single-argument constructor passes 0.
     */
    private final int maxCount;
    private StatsHost uploadCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutRunnable = this::notifyTimeout;

    private final View panel;
    private final TextView titleView;
    private final TextView messageView;
    private final Button cancelButton;
    private final Button confirmButton;

    public UploadHandler(ViewGroup container) {
        // Uses the running session's player as the StatsHost callback.
        this(container, RunningContexts.getRunningContext(container.getContext()).getPlayer(), 0);
    }

    public UploadHandler(ViewGroup container, StatsHost callback, int maxCount) {
        uploadCallback = callback;
        this.maxCount = maxCount;
        this.activity = ViewUtils.getActivity(container);
        // Passing container as the root attaches the inflated panel layout to it, so the returned
        // view is container itself and the lookups below search it.
        View root = LayoutInflater.from(container.getContext()).inflate(LayoutRes.upload_panel, container);
        panel = root.findViewById(ViewIds.upload_panel);
        titleView = root.findViewById(ViewIds.upload_title);
        messageView = root.findViewById(ViewIds.upload_message);
        cancelButton = root.findViewById(ViewIds.upload_cancel);
        confirmButton = root.findViewById(ViewIds.upload_confirm);

        ExtFunctionsKt.setDebouncedClickListener(panel, this::onPanelClick);
        // The cancel handler receives the constructor's callback directly rather than reading the
        // uploadCallback field.
        ExtFunctionsKt.setDebouncedClickListener(cancelButton, (View.OnClickListener) view -> onCancelClick(callback, view));
        ExtFunctionsKt.setDebouncedClickListener(confirmButton, this::onConfirmClick);
    }

    /**
     * Only clears a pending timeout; the panel and its click listeners stay attached.
     */
    public void release() {
        cancelTimeout();
    }

    public void update(UploadEvent event) {
        Logger.info("UploadHandler", "upload status:" + event.toString());
        // A rejected event changes nothing, not even currentEvent.
        if (!shouldUpdate(event)) {
            return;
        }
        if (event.status == UploadStatus.FAIL && TextUtils.isEmpty(event.message)) {
            // The fallback text depends on LifecycleBinder.isConnected at the moment the event
            // arrives.
            event.message = LifecycleBinder.isConnected() ? "网络错误，请重新上传" : "网络断开，请检查网络";
        }
        currentEvent = event;
        // Every accepted event clears any running timeout, and only UPLOADING starts a new one, so
        // leaving the uploading state disarms it.
        cancelTimeout();
        // This is set for every status, but the OPEN branch overwrites it with a fixed prompt, so
        // an OPEN event's own message is never shown.
        messageView.setText(event.message);
        switch (event.status) {
            case OPEN:
                setTextOrHide(titleView, null);
                switch (event.openType) {
                    case CAMERA_SCAN:
                        messageView.setText("请上传二维码截图完成扫码");
                        setTextOrHide(confirmButton, "好的");
                        setTextOrHide(cancelButton, "取消");
                        break;
                    case CAMERA_UPLOAD:
                        messageView.setText("暂不支持摄像头扫描，请上传二维码截图，通过图片识别二维码加好友。");
                        setTextOrHide(confirmButton, "上传截图");
                        setTextOrHide(cancelButton, "稍后上传");
                        break;
                    case ALBUM_UPLOAD:
                        messageView.setText("正在打开相册识别二维码，如未上传截图，请先上传。");
                        setTextOrHide(confirmButton, "上传图片");
                        setTextOrHide(cancelButton, "已上传过");
                        break;
                }
                showPanel();
                break;
            case UPLOADING:
                setTextOrHide(titleView, "上传中...");
                setTextOrHide(confirmButton, null);
                setTextOrHide(cancelButton, "取消上传");
                startTimeout();
                showPanel();
                break;
            case SUCCESS:
                setTextOrHide(titleView, "上传成功");
                setTextOrHide(confirmButton, "确定");
                setTextOrHide(cancelButton, null);
                showPanel();
                // The count happens after the duplicate-SUCCESS filter, so back-to-back success
                // events count once. Example: with maxCount 1, one accepted SUCCESS leaves
                // successCount at 1, and the next requestUpload reports the limit.
                successCount++;
                break;
            case FAIL:
                setTextOrHide(titleView, "上传失败");
                if (event.showReUpload) {
                    setTextOrHide(confirmButton, "重新上传");
                    setTextOrHide(cancelButton, "确定");
                } else {
                    setTextOrHide(confirmButton, "确定");
                    setTextOrHide(cancelButton, null);
                }
                showPanel();
                break;
            case CANCEL:
                // CANCEL only hides the panel; the texts from the previous state stay in the
                // views.
                hidePanel();
                break;
            default:
                break;
        }
    }

    private boolean shouldUpdate(UploadEvent event) {
        if (currentEvent != null) {
            // The panel comes back, but currentEvent remains UPLOADING, so the timeout and the
            // cancel-upload button stay in force.
            if (currentEvent.status == UploadStatus.UPLOADING && event.status == UploadStatus.OPEN) {
                // 上传过程中收到上传请求，直接展示
                showPanel();
                return false;
            } else if (currentEvent.status == UploadStatus.SUCCESS && event.status == UploadStatus.SUCCESS) {
                // 上传成功后，忽略重复的成功消息
                return false;
            } else if ((currentEvent.status == UploadStatus.FAIL || currentEvent.status == UploadStatus.CANCEL)
                    && (event.status == UploadStatus.FAIL || event.status == UploadStatus.CANCEL)) {
                // Any FAIL or CANCEL that follows a FAIL or CANCEL is ignored. For example, a FAIL
                // arriving after the user cancelled leaves the panel hidden.
                return false;
            }
        }
        return true;
    }

    private void hidePanel() {
        panel.setVisibility(View.GONE);
    }

    private void notifyTimeout() {
        // With a null callback, timeouts go unreported and the panel stays in its uploading state.
        if (uploadCallback != null) {
            uploadCallback.onTimeout();
        }
    }

    private void onPanelClick(View v) {
        // Background taps close the panel only after a success.
        if (currentEvent != null && currentEvent.status == UploadStatus.SUCCESS) {
            hidePanel();
        }
    }

    private void onCancelClick(StatsHost callback, View v) {
        if (currentEvent != null) {
            // The upload is cancelled through the callback only while uploading; in any state the
            // event's cancelListener runs next, and the panel is hidden last.
            if (currentEvent.status == UploadStatus.UPLOADING && callback != null) {
                callback.cancel();
            }
            if (currentEvent.cancelListener != null) {
                currentEvent.cancelListener.onClick(v);
            }
        }
        hidePanel();
    }

    /**
     * Confirm starts a new upload for OPEN, and for FAIL only when a retry is offered. The event's
     * confirmListener runs after requestUpload, and the panel is hidden last in every case.
     */
    private void onConfirmClick(View v) {
        if (currentEvent != null) {
            switch (currentEvent.status) {
                case OPEN:
                    requestUpload();
                    break;
                case FAIL:
                    if (currentEvent.showReUpload) {
                        requestUpload();
                    }
                    break;
                default:
                    break;
            }
            if (currentEvent.confirmListener != null) {
                currentEvent.confirmListener.onClick(v);
            }
        }
        hidePanel();
    }

    private void startTimeout() {
        // This posts without removing first; update always calls cancelTimeout before reaching
        // here, so at most one timeout from update is pending.
        handler.postDelayed(timeoutRunnable, 30 * 1000);
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Null or empty text hides the view instead of leaving it blank; non-empty text also makes a
     * hidden view visible again.
     */
    private void setTextOrHide(TextView view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void showPanel() {
        panel.setVisibility(View.VISIBLE);
        // onShow runs on every show, including when an OPEN event during an upload only brings the
        // panel back.
        if (currentEvent != null && currentEvent.onShow != null) {
            currentEvent.onShow.run();
        }
    }

    private void requestUpload() {
        // Uploads are refused silently below API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        // Example: maxCount 3 with successCount 3 stops here. With a callback, a FAIL event
        // without a retry button is posted to it through the app handler; otherwise a toast shows
        // the same error.
        if (maxCount > 0 && successCount >= maxCount) {
            if (uploadCallback != null) {
                StatsHost callback = uploadCallback;
                CGApp.INSTANCE.getHandler().post(() -> callback.onUpdate(new UploadEvent(UploadStatus.FAIL, ExtFunctionsKt.getString(ResourceIdsPrimary.upload_error_exceed), false)));
            } else {
                ToastUtils.showToastRes(ResourceIdsPrimary.upload_error_exceed);
            }
            return;
        }
        // Passes the storage permission name, the permission dialog and openAlbum, together with
        // the activity, to the GameRegistry service.
        ServiceLocator.INSTANCE.getService(GameRegistry.class)
                .registerGame("android.permission.READ_EXTERNAL_STORAGE", this::showPermissionDialog, this::openAlbum, activity);
    }

    /**
     * When the activity is gone, this returns without resolving or rejecting result.
     */
    private void showPermissionDialog(ConfirmResult result) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is non-cancelable, so one of its two buttons settles the result.
        DialogHelper.INSTANCE.createConfirmDialog(activity, ResourceIdsPrimary.permission_dialog_title, ResourceIdsPrimary.permission_storage,
                v -> onAgreeClick(result, v), v -> onRefuseClick(result, v))
                .cancelable(false)
                .show();
    }

    private static void onAgreeClick(ConfirmResult confirmResult, View v) {
        confirmResult.resolve(Boolean.TRUE);
    }

    private static void onRefuseClick(ConfirmResult confirmResult, View v) {
        confirmResult.reject(null);
    }

    private void openAlbum(RoomController roomController) {
        // A RoomController that is not ready yields a toast, and no gallery opens.
        if (!roomController.isReady()) {
            ToastUtils.showToastRes(ResourceIdsPrimary.upload_error_requesting);
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            ReportServiceHolder.INSTANCE.getService().report("photos", null);
            // The extras ask the gallery to skip the preview and to cap images at 5 MB; 10001 is
            // the request code passed with the launch.
            Intent intent = new Intent()
                    .putExtra("GO_TO_PREVIEW", false)
                    .putExtra("IMAGE_LIMIT_SIZE_MB", 5);
            ServiceLocator.INSTANCE.getService("image", IViewImageService.class)
                    .startImageGallery(activity, intent, 10001, IViewImageService.mimeTypes.getCommonMimeTypes());
        } catch (Exception e) {
            Logger.error("UploadHandler", e);
        }
    }
}
