package com.netease.android.cloud.push;

import android.content.Context;

import app.login.LoginStore;
import app.push.PushIconRes;
import app.report.ReportServiceHolder;
import app.res2.ServiceLocator;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import logging.Logger;

/**
 * Receives push SDK callbacks. A new token triggers a push-state update for the logged-in uid
 * through the "push" service. Each notify message gets the app's small icon and forced foreground
 * display before the SDK's default handling runs, and messages of the "niepush" service type are
 * also reported.
 */
public class CGPushClientReceiver extends PushClientReceiver {

    public static final String TAG = "NGPush_" + CGPushClientReceiver.class.getSimpleName();

    // token 刷新
    @Override
    public void onGetNewToken(Context context, String newToken) {
        String uid = LoginStore.getInstance().getUid();
        Logger.w(TAG, "onGetNewToken: token = %s, uid = %s", newToken, uid);
        // Without a logged-in uid the callback only logs and updates nothing.
        if (uid == null || uid.isEmpty()) {
            return;
        }

        contract.PushService pushServiceProvider = ServiceLocator.get("push", contract.PushService.class);
        // The uid goes with the state value 2, passed as is; the token itself is not handed over
        // here.
        pushServiceProvider.updateState(uid, 2);
    }

    // 通知消息接收
    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Logger.d(TAG, "onReceiveNotifyMessage");
        Logger.d(TAG, "notifyMessage=" + notifyMessage);
        Logger.d(TAG, "serviceType=" + notifyMessage.getServiceType());
        Logger.d(TAG, "notify custom content=" + notifyMessage.getPassJsonString());

        //设置小图标
        notifyMessage.setIcon(PushIconRes.altIconRes);

        // Set before the super call, so the default handling already sees the icon and this flag.
        setForceShowMsgOnFront(true);
        //默认处理
        super.onReceiveNotifyMessage(context, notifyMessage);
        // Reported after the default handling, with a null payload.
        if ("niepush".equals(notifyMessage.getServiceType())) {
            ReportServiceHolder.INSTANCE.getService().report("ngpush_message_show", null);
        }
    }
}
