/*
 * Client side of the push service. It binds to PushService, talks to it over the
 * IRemotePushService binder and receives messages through an IRemotePushCallback. startPushService
 * must run first: until onServiceConnected stores remoteService, startPush and setMuted do nothing
 * and isPushing returns false. Each incoming message is parsed on the binder thread, then
 * dispatched on the main thread by type to NotifyHandler, to a pending request's callback, to a
 * toast or to the global event bus, and finally to every registered DataListener. stop ends the
 * remote session, unbinds, stops the service and kills the remote process when its pid is known.
 */
package app.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import com.netease.android.cloud.push.PushService;
import com.netease.android.cloudgame.api.push.data.DataQueueStatus;
import com.netease.android.cloudgame.api.push.data.ResponseAuth;
import com.netease.android.cloudgame.api.push.data.ResponseGetStatus;
import com.netease.android.cloudgame.api.push.data.ResponseQueueStatus;
import com.netease.android.cloudgame.api.push.data.ResponseQueueSuccess;
import com.netease.android.cloudgame.api.push.data.ResponseToast;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.export.data.PushRequest;
import com.netease.android.cloudgame.plugin.export.data.Response;
import com.netease.android.cloudgame.plugin.export.data.ResponseResult;
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService;
import com.netease.android.cloudgame.utils.RecordLog;

import app.activityresult.ApplicationHolder;
import app.contract.DataListener;
import ipc.IRemotePushCallback;
import ipc.IRemotePushService;
import logging.Logger;
import app.login.LoginStore;
import app.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class UiPushServiceImpl implements IUIPushService {

    /**
     * Set to true when a ResponseAuth arrives and to false in stop. It is volatile so that
     * isRunning sees these writes without taking a lock.
     */
    private volatile boolean connected = false;
    /**
     * Guarded by its own monitor. Dispatch iterates over a copy, so a listener may add or remove
     * listeners while being notified.
     */
    private final List<DataListener> listeners = new LinkedList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ServiceConnection serviceConnection;
    private final IRemotePushCallback listener;
    /**
     * Process id of the remote service, -1 until onServiceConnected reads it. stop kills that
     * process only when the value is positive, then resets it.
     */
    private int pid = -1;
    /**
     * Requests sent but not yet answered, keyed by request id. It is only touched inside tasks
     * posted to mainHandler, so it needs no lock.
     */
    private final HashMap<String, PushRequest> pendingRequests = new HashMap<>();
    private IRemotePushService remoteService = null;

    private List<DataListener> getListenersSnapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Runs on the main thread through onPushInfo. A request whose serialized form is empty is
     * dropped; otherwise it is sent and kept until a ResponseResult with the same id arrives.
     */
    private void enqueueRequest(PushRequest data) {
        if (data.toString().isEmpty()) return;
        startPush(data.toString());
        pendingRequests.put(data.id, data);
    }

    private static void postToEvents(Response data) {
        EventBuses.globalBus.post(data);
    }

    /**
     * Runs on the main thread. Type-specific handling comes first. Unmatched types are posted to
     * the main handler again, so they reach the event bus only after the listener loop below has
     * finished. An invalid ResponseToast returns early and skips the listeners.
     */
    private void dispatchResponse(Response data, String message) {
        if (data instanceof ResponseQueueSuccess) {
            NotifyHandler.showQueueSuccess(CGApp.INSTANCE.getApplication(), ((ResponseQueueSuccess) data).dataTicket);
        } else if (data instanceof ResponseQueueStatus) {
            NotifyHandler.showPermissionPrompt(ApplicationHolder.getContext());
        } else if (data instanceof ResponseAuth || data instanceof ResponseGetStatus) {
            // A ResponseAuth also marks the session connected. Either type shows the permission
            // prompt only when it carries a queue status.
            DataQueueStatus status = null;
            if (data instanceof ResponseAuth) {
                connected = true;
                status = ((ResponseAuth) data).queuing;
            } else if (data instanceof ResponseGetStatus) {
                status = ((ResponseGetStatus) data).queuing;
            }
            if (status != null) {
                NotifyHandler.showPermissionPrompt(ApplicationHolder.getContext());
            }
        } else if (data instanceof ResponseResult) {
            // Removing the entry means a repeated result with the same id finds nothing, so each
            // callback runs at most once; results with unknown ids are ignored.
            PushRequest request = pendingRequests.remove(((ResponseResult) data).id);
            if (request != null && request.callback != null) {
                request.callback.invoke((ResponseResult) data);
            }
        } else if (data instanceof ResponseToast) {
            ResponseToast toast = (ResponseToast) data;
            if (toast.isInValid()) return;
            // In-app toasts are shown directly; other valid toasts go to the global event bus.
            if (toast.isToastInApp()) {
                ToastUtils.showToastText(toast.getMsg());
            } else {
                EventBuses.globalBus.post(data);
            }
        } else {
            mainHandler.post(() -> postToEvents(data));
        }
        for (DataListener listener : getListenersSnapshot()) {
            listener.onDataUpdate(data, message);
        }
    }

    /**
     * Called from IRemotePushCallback.onMessage, which arrives on a binder thread, so all handling is
     * moved to the main thread.
     */
    private void handleMessage(String message) {
        Logger.d("UIPushServiceImpl", "onMessage", message);
        Response data = PushResponseParser.INSTANCE.parse(message);
        if (data == null) return;
        mainHandler.post(() -> dispatchResponse(data, message));
    }

    /**
     * Creates the connection and callback objects; nothing binds until startPushService runs.
     * serviceConnection refers to listener, which is assigned afterwards, but it reads that field
     * only in its callbacks, after construction has finished.
     */
    public UiPushServiceImpl() {
        new RecordLog("push_record_log", 50);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.i("UIPushServiceImpl", "onServiceConnected");
                remoteService = IRemotePushService.Stub.asInterface(service);
                // Reading the pid and registering the callback are tried separately, so a failure
                // to read the pid still lets the callback be registered.
                try {
                    pid = remoteService.getPid();
                } catch (RemoteException e) {
                    Logger.error(e);
                }
                try {
                    remoteService.registerCallback(listener);
                } catch (RemoteException e) {
                    Logger.error(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.i("UIPushServiceImpl", "onServiceDisconnected");
                // A disconnect with no stored service is ignored. Otherwise the callback is
                // unregistered, with any failure ignored since the remote side may be gone, and
                // remoteService is cleared so later calls do nothing.
                if (remoteService == null) return;
                try {
                    remoteService.unregisterCallback(listener);
                } catch (RemoteException ignore) {
                }
                remoteService = null;
            }
        };
        listener = new IRemotePushCallback.Stub() {
            @Override
            public void onMessage(String message) {
                handleMessage(message);
            }
        };
    }

    @Override
    public void onRegister() {

    }

    @Override
    public void onUnregister() {

    }

    @Override
    public final void addListener(DataListener listener) {
        // Duplicates are rejected, so each listener is notified once per response.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public final void removeListener(DataListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Passes the uid, push URL, encrypted credential and token as extras. bindService with
     * BIND_AUTO_CREATE creates the service and delivers the binder to serviceConnection.
     * startService keeps the service started apart from the binding, and any exception it throws
     * is ignored.
     */
    public void startPushService(String url, String uid, String fullEncrypt, String token) {
        Logger.log("UIPushServiceImpl", "start local");
        Context context = ApplicationHolder.getContext();
        Intent it = new Intent(context, PushService.class);
        it.putExtra("UID", uid);
        it.putExtra(IUIPushService.Extra.PUSH_URL.name(), url);
        it.putExtra("Full_Encrypt", fullEncrypt);
        it.putExtra("TOKEN", token);
        context.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
        try {
            context.startService(it);
        } catch (Exception ignore) {
        }
    }

    @Override
    public final void startPush(String data) {
        // While no service is bound, the data is dropped without any error.
        if (remoteService == null) return;
        try {
            Logger.infoFormat("UIPushServiceImpl", "send push request %s", data);
            remoteService.send(data);
        } catch (RemoteException e) {
            Logger.error(e);
        }
    }

    @Override
    public final void pausePush() {
        // Restarts the push service with the current login credentials; nothing happens when the
        // user is logged out.
        LoginStore loginManager = LoginStore.getInstance();
        if (loginManager.isLoggedIn()) {
            startPushService(ApiUrls.getPushUrl(), loginManager.getUid() ,loginManager.getFullEncrypt() ,loginManager.getToken());
        }
    }

    @Override
    public void setMuted(boolean isMute) {
        Logger.log("UIPushServiceImpl", "setNotify");
        // Forwards the flag unchanged to the remote setPushNotifyEnabled; does nothing while
        // unbound.
        if (remoteService == null) return;
        try {
            remoteService.setPushNotifyEnabled(isMute);
        } catch (RemoteException e) {
            Logger.error(e);
        }
    }

    @Override
    public boolean isPushing() {
        Logger.log("UIPushServiceImpl", "getNotify");
        // Returns the remote enhance-notify flag, or false while unbound or when the remote call
        // fails.
        if (remoteService == null) return false;
        boolean result = false;
        try {
            result = remoteService.isEnhanceNotifyPushEnabled();
        } catch (RemoteException e) {
            Logger.error(e);
        }
        return result;
    }

    @Override
    public final void stop() {
        // When no service is bound, this returns without changing connected or touching the
        // service.
        if (remoteService == null) return;
        connected = false;
        try {
            remoteService.stop();
        } catch (RemoteException e) {
            Logger.error(e);
        }
        // Unbinding and stopping always happen; killing happens only if the remote pid was
        // obtained. Each step is guarded alone so one failure does not skip the rest.
        Context context = ApplicationHolder.getContext();
        try {
            context.unbindService(serviceConnection);
        } catch (Exception ignore) {
        }
        try {
            context.stopService(new Intent(context, PushService.class));
        } catch (Exception ignore) {
        }
        if (pid > 0) {
            try {
                Process.killProcess(pid);
            } catch (Exception ignore) {
            }
            pid = -1;
        }
    }

    @Override
    public void onPushInfo(PushRequest data) {
        // Moved to the main thread so that pendingRequests is only ever touched there.
        mainHandler.post(() -> enqueueRequest(data));
    }

    @Override
    public boolean isRunning() {
        // True from the first ResponseAuth until stop is called.
        return connected;
    }
}
