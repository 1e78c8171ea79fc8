package com.netease.android.cloud.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import app.login.LoginStore;
import app.push.NotifyHandler;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService;
import com.netease.android.cloudgame.utils.VersionUtils;
import com.netease.upgradekv.UpgradeKv;

import ipc.IRemotePushCallback;
import ipc.IRemotePushService;

import java.util.ArrayList;

import logging.Logger;
import prefs.SystemSharedPreferencesProvider;

/**
 * Owns the push client and feeds its messages to other processes. onStartCommand builds
 * credentials from the intent extras or from LoginStore. startPush then connects the client and
 * registers the AwakeScheduler wake-ups with this service as listener, so a wake-up pings the live
 * connection or restarts it. Client messages move to the app handler, where they are broadcast to
 * registered remote callbacks or buffered when none are registered, then handed to NotifyHandler.
 * Through the binder, other processes can send messages, register callbacks, toggle notification
 * settings and stop the push.
 */
public class PushService extends Service implements AwakeScheduler.AwakeListener, PushClient.PushListener, SystemSharedPreferencesProvider {

    /**
     * Remote callbacks. Every beginBroadcast must be paired with finishBroadcast, which is why
     * both broadcasts below close in a finally block.
     */
    private final RemoteCallbackList<IRemotePushCallback> callbacks = new RemoteCallbackList<>();

    private final PushClient pushClient = new PushClientImpl();

    private final NotifyHandler pushHelper = new NotifyHandler();

    private Handler mainHandler;

    /**
     * Messages that arrived while no callback was registered; only the app handler touches it, so
     * it needs no lock.
     */
    private ArrayList<String> pendingMessages = new ArrayList<>();

    private final IRemotePushService.Stub binder = new IRemotePushService.Stub() {
        @Override
        public void send(String msg) {
            Logger.i("PushService", ":remote send:" + msg);
            // Forwarded to the push thread, where the message is dropped if the socket is not
            // open.
            pushClient.send(msg);
        }

        @Override
        public void setPushNotifyEnabled(boolean b) {
            NotifyHandler.setPushNotifyEnabled(b);
        }

        @Override
        public boolean isEnhanceNotifyPushEnabled() {
            return NotifyHandler.isEnhanceNotifyPushEnabled();
        }

        @Override
        public void registerCallback(IRemotePushCallback cb) {
            callbacks.register(cb);
            // The replay runs on the app handler, where the pending list is filled. It goes to the
            // callbacks only, since NotifyHandler already handled each message when it arrived.
            CGApp.INSTANCE.getHandler().post(() -> replayPendingMessages());
        }

        @Override
        public void unregisterCallback(IRemotePushCallback cb) {
            callbacks.unregister(cb);
        }

        @Override
        public void stop() {
            Logger.d("PushService", ":remote stop");
            // Cancels the wake-ups before stopping the client, so no alarm or job restarts the
            // connection afterwards.
            PushService.this.stopPush();
        }

        @Override
        public int getPid() {
            return Process.myPid();
        }
    };

    private void replayPendingMessages() {
        try {
            int listeners = callbacks.beginBroadcast();
            // With no callbacks the buffer is kept for the next registration; the return still
            // passes through finishBroadcast.
            if (listeners == 0) {
                return;
            }
            for (String msg : pendingMessages) {
                sendToCallbacks(listeners, msg);
            }
            pendingMessages.clear();
        } finally {
            callbacks.finishBroadcast();
        }
    }

    /** Call between beginBroadcast and finishBroadcast, with the count beginBroadcast gave. */
    private void sendToCallbacks(int listeners, String msg) {
        for (int i = 0; i < listeners; ++i) {
            try {
                // A failing callback is logged and skipped, and the remaining callbacks still
                // receive the message.
                callbacks.getBroadcastItem(i).onMessage(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchMessage(String msg) {
        try {
            int listeners = callbacks.beginBroadcast();
            if (listeners == 0) {
                // Example: two messages that arrive before any process registers are kept in order
                // and replayed once a callback registers.
                pendingMessages.add(msg);
            } else {
                sendToCallbacks(listeners, msg);
            }
        } catch (Exception e) {
        } finally {
            callbacks.finishBroadcast();
        }
        // 推送消息处理
        NotifyHandler.handlePushMessage(PushService.this, msg);
    }

    @Override
    public void onDestroy() {
        Logger.d("PushService", "onDestroy");
        // The listener is removed first, so messages arriving during shutdown no longer reach this
        // service.
        pushClient.removeListener(this);
        stopPush();
        // Ends the push thread once the disconnect that stopPush already posted has run.
        pushClient.quit();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d("PushService", "onCreate");
        pushClient.addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoginStore.getInstance().initXLog();;

        Logger.d("PushService", "onStartCommand");
        if (mainHandler == null) {
            mainHandler = new Handler(getMainLooper());
        }
        // Example: an intent with UID "u1" and TOKEN "t1" is used as is. A null intent, as the
        // system delivers when it restarts this sticky service, or one missing either value falls
        // back to LoginStore.
        if (intent == null || intent.getExtras() == null || TextUtils.isEmpty(intent.getExtras().getString("UID"))
                || TextUtils.isEmpty(intent.getExtras().getString("TOKEN"))) {
            startPush(buildLoginBundle());
        } else {
            startPush(intent.getExtras());
        }
        return START_STICKY;
    }

    private void stopPush() {
        AwakeScheduler.cancelAlarm(this);
        pushClient.stop();
    }

    private void startPush(Bundle bundle) {
        // The push host extra is optional and defaults to ApiUrls.getPushUrl(). The encryption key
        // may be empty, but a missing host, uid or token stops here with no connection and no
        // wake-ups.
        String pushHost = bundle.getString(IUIPushService.Extra.PUSH_URL.name(), ApiUrls.getPushUrl());
        String uid = bundle.getString("UID");
        String fullEncrypt = bundle.getString("Full_Encrypt");
        String token = bundle.getString("TOKEN");
        Logger.w("PushService", "tryStartPush %s, %s, %s, %s", pushHost, uid,
                TextUtils.isEmpty(fullEncrypt) ? "" : "***", TextUtils.isEmpty(token) ? "" : "***");
        if (TextUtils.isEmpty(pushHost) ||
                TextUtils.isEmpty(uid) ||
                TextUtils.isEmpty(token)) {
            return;
        }

        pushClient.connect(pushHost,
                uid,
                fullEncrypt,
                token,
                VersionUtils.getVersionCode());

        try {
            // Each start re-registers the alarm and the job and makes this service the listener;
            // failures are only logged, and the connection already requested stays up.
            AwakeScheduler.scheduleAwake(this, this);
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    private Bundle buildLoginBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("UID", LoginStore.getInstance().getUid());
        bundle.putString("TOKEN", LoginStore.getInstance().getToken());
        bundle.putString("Full_Encrypt", LoginStore.getInstance().getFullEncrypt());
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void cancelAlarm(Context context) {
        // Called through AwakeScheduler.ensurePushRunning on each alarm or job run. When the user
        // is logged out nothing happens here, and the wake-ups keep firing.
        if (LoginStore.getInstance().isLoggedIn()) {
            if (pushClient.isRunning()) {
                pushClient.ping();
            } else {
                startPush(buildLoginBundle());
            }
        }
    }

    // 承接多进程的消息
    @Override
    public synchronized void onMessage(final String msg) {
        // Called on the push thread; posting moves dispatch to the app handler, so pendingMessages
        // and the callback broadcast stay on one thread.
        CGApp.INSTANCE.getHandler().post(() -> dispatchMessage(msg));
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return UpgradeKv.getSharedPreferences(this, name, mode, this);
    }

    @Override
    public SharedPreferences getSystemSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(name, mode);
    }

}
