package com.netease.android.cloud.push;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.contract.UserInfoService;
import app.res2.ServiceLocator;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.lifecycle.ActivityTracker;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.NotifyMessage;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;
import com.netease.android.cloudgame.utils.AppLauncher;
import com.netease.upgradekv.UpgradeKv;

import router.Router;

import logging.Logger;
import prefs.SystemSharedPreferencesProvider;

/**
 * Entry point for a tapped push notification. It reads a message id, an optional jump link and a
 * native-push flag from the intent, finds a host activity in the app's main task and announces the
 * message on the global event bus as a PendingMessage. Native pushes open the jump link or the
 * message web page at once; other pushes first go through UserInfoService.checkPermission, then
 * fetch the message detail and open its page. The activity finishes when its path completes.
 */
@Route(path = "/push/NotifyActivity")
public class NotifyActivity extends Activity implements SystemSharedPreferencesProvider {

    /**
     * Event posted on EventBuses.globalBus that carries only the id of the notification being
     * opened.
     */
    public static final class PendingMessage {
        public final String messageId;

        public PendingMessage(String messageId) {
            this.messageId = messageId;
        }
    }

    private void loadDetail(final Activity activity, final String messageId) {
        // Requests the message detail for messageId; the success callback and the error callback
        // both end the activity.
        new SimpleHttp.GetRequest<NotifyMessage>(ApiUrls.buildUrl("/api/v2/push_msg?msg_id=%s", messageId)) {}
                .setSuccessCallback(data -> showDetail(activity, data))
                .setErrorCallback((code, msg) -> onDetailError(code, msg))
                .send();
    }

    private void showDetail(final Activity activity, final NotifyMessage msg) {
        // A blank or missing id opens nothing. For id "42" the page is the web base URL plus
        // "/index.html#/message/42".
        if (msg.getId() != null && !msg.getId().trim().isEmpty()) {
            Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                    .withString("Url", String.format(ApiUrls.getWebBaseUrl() + "/index.html#/message/%s", msg.getId()))
                    .navigation(activity);
        }
        finish();
    }

    private void onDetailError(int code, String msg) {
        Logger.w(NotifyActivity.class.getSimpleName(), "get message detail error:code=%d, msg=%s", code, msg);
        finish();
    }

    /**
     * Called from the permission callback; only a granted result fetches the detail.
     */
    private void onConfirm(final Activity activity, final String messageId, final Boolean allow) {
        if (allow) {
            loadDetail(activity, messageId);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            return;
        }

        final String messageId = getIntent().getStringExtra("msg_id");
        String jumpLink = getIntent().getStringExtra("jump_link_name");
        // The lookup receives this class's name and NGPushNotifyActivity's name; a null result or
        // a missing msg_id ends here.
        Activity mainActivity = ActivityTracker.INSTANCE.findActivity(NotifyActivity.class.getName(),
                NGPushNotifyActivity.class.getName());
        if (messageId == null || mainActivity == null) {
            finish();
            return;
        }
        int mainTaskId = AppLauncher.INSTANCE.findMainTaskId();
        // If the found activity lives in a task other than the app's main task, a same-task
        // activity is looked up instead, and a null result there also ends the activity.
        if (mainTaskId != mainActivity.getTaskId()) {
            mainActivity = ActivityTracker.INSTANCE.findSameTaskActivity(mainActivity);
        }
        if (mainActivity == null) {
            finish();
            return;
        }

        boolean isNativePush = getIntent().getBooleanExtra("is_native_push", false);
        // Posted before any navigation, for native and non-native pushes alike.
        EventBuses.globalBus.post(new PendingMessage(messageId));

        if (isNativePush) {
            // A non-blank jump link is opened through the link plugin on the host activity.
            // Otherwise the message page is built directly from messageId, without fetching the
            // detail.
            if (!(jumpLink == null || jumpLink.trim().isEmpty())) {
                ServiceLocator.get(IPluginLink.class).openLink(mainActivity, jumpLink);
            } else {
                Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                        .withString("Url", String.format(ApiUrls.getWebBaseUrl() + "/index.html#/message/%s", messageId))
                        .navigation(mainActivity);
            }
            finish();
        } else {
            final Activity activity = mainActivity;
            // The host activity is captured in a final local for the lambda; this activity stays
            // open until the permission result arrives.
            ServiceLocator.get(UserInfoService.class).checkPermission(this, allow -> onConfirm(activity, messageId, allow));
        }
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Preferences go through UpgradeKv, which gets this activity as the provider of the
        // platform store below.
        return UpgradeKv.getSharedPreferences(this, name, mode, this);
    }

    @Override
    public SharedPreferences getSystemSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(name, mode);
    }
}
