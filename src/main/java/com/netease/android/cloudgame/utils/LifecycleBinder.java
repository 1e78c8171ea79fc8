/*
 * Groups RxJava helpers and a process-wide connectivity monitor. ioSchedulers runs upstream work
 * on a scheduler built lazily from ThreadPool's IO executor and delivers results on the Android
 * main thread. autoDisposeWith ties a subscription to a LifecycleOwner's ON_DESTROY, or subscribes
 * unbound when there is no owner. The monitor keeps its listeners, receiver and last seen
 * connection state in static fields guarded by the listeners lock. It compares each connectivity
 * broadcast with that state to pick a callback.
 */
package com.netease.android.cloudgame.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import app.activityresult.ApplicationHolder;
import app.threadpool.ThreadPool;
import com.netease.android.cloudgame.network.LifecycleListener;

import java.util.ArrayList;
import java.util.List;

public class LifecycleBinder {

    /**
     * Apply it through compose(ioSchedulers()). The shared scheduler is created on the first apply
     * and reused by every later one.
     */
    public static class IoSchedulerTransformer<T> implements ObservableTransformer<T, T> {
        @Override
        public ObservableSource<T> apply(Observable<T> rxObservable) {
            if (getScheduler() == null) {
                setScheduler(Schedulers.from(ThreadPool.Companion.getIoExecutor()));
            }
            // subscribeOn moves the subscription and upstream emissions to the IO pool; observeOn
            // hands each item to the main thread.
            return rxObservable.subscribeOn(getScheduler())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    public static <T> IoSchedulerTransformer<T> ioSchedulers() {
        return new IoSchedulerTransformer<>();
    }

    /**
     * With a null owner, the returned proxy subscribes directly. No lifecycle event disposes that
     * subscription, so it lasts until the source ends or the caller disposes it.
     */
    public static <T> com.uber.autodispose.ObservableSubscribeProxy<T> autoDisposeWith(Observable<T> rx, LifecycleOwner owner) {
        if (owner == null) {
            return new NullSafeAutoDisposable<T>(rx);
        }
        return rx.as(AutoDispose.<T>autoDisposable(
                AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY))
        );
    }

    private static Scheduler scheduler;

    static Scheduler getScheduler() {
        return scheduler;
    }

    static void setScheduler(Scheduler s) {
        scheduler = s;
    }

    /**
     * Proxy used when there is no owner. With a null source, each subscribe form does nothing and
     * returns null. subscribeWith then hands back the observer without subscribing it, so callers
     * must allow a null Disposable.
     */
    static class NullSafeAutoDisposable<T> implements com.uber.autodispose.ObservableSubscribeProxy<T> {
        private final Observable<T> source;

        NullSafeAutoDisposable(Observable<T> source) {
            this.source = source;
        }

        @Override
        public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
            return this.source != null ? source.subscribe(onNext, onError) : null;
        }

        // The other forms of the library interface subscribe the same way.
        @Override
        public Disposable subscribe() {
            return this.source != null ? source.subscribe() : null;
        }

        @Override
        public Disposable subscribe(Consumer<? super T> onNext) {
            return this.source != null ? source.subscribe(onNext) : null;
        }

        @Override
        public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError,
                                    io.reactivex.functions.Action onComplete) {
            return this.source != null ? source.subscribe(onNext, onError, onComplete) : null;
        }

        @Override
        public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError,
                                    io.reactivex.functions.Action onComplete, Consumer<? super Disposable> onSubscribe) {
            return this.source != null ? source.subscribe(onNext, onError, onComplete, onSubscribe) : null;
        }

        @Override
        public void subscribe(io.reactivex.Observer<? super T> observer) {
            if (this.source != null) source.subscribe(observer);
        }

        @Override
        public <E extends io.reactivex.Observer<? super T>> E subscribeWith(E observer) {
            return this.source != null ? source.subscribeWith(observer) : observer;
        }

        @Override
        public io.reactivex.observers.TestObserver<T> test() {
            return source.test();
        }

        @Override
        public io.reactivex.observers.TestObserver<T> test(boolean dispose) {
            return source.test(dispose);
        }
    }


    /*
     * The network monitor: registered listeners hear onShow when the network comes up, onRefresh
     * when it goes down and onHide when the connection changes type while up. The first register
     * starts watching connectivity broadcasts.
     */
    private static final List<LifecycleListener> listeners = new ArrayList<>();
    /**
     * Created once by init and never released here; unregister removes listeners but leaves the
     * receiver registered.
     */
    private static BroadcastReceiver receiver;
    /**
     * Last seen state, read and written only under the listeners lock. lastType is -1 when there
     * is no active network.
     */
    private static boolean lastConnected;
    private static int lastType = -1;

    public static void register(LifecycleListener listener) {
        synchronized (listeners) {
            // A listener already present (by equals) is not added twice, so it gets one callback
            // per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        init();
    }

    /** Starts watching connectivity broadcasts; done by the first register at the latest. */
    public static void init() {
        synchronized (listeners) {
            if (receiver != null) {
                return;
            }
            // The baseline is taken before the receiver is registered, so a broadcast that reports
            // the current state triggers no callback.
            NetworkInfo info = getNetworkInfo();
            lastConnected = info != null && info.isConnected();
            lastType = info != null ? info.getType() : -1;
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onConnectivityChanged();
                }
            };
            ApplicationHolder.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unregister(LifecycleListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Runs once for each connectivity broadcast the receiver gets.
     */
    static void onConnectivityChanged() {
        NetworkInfo info = getNetworkInfo();
        boolean connected = info != null && info.isConnected();
        int type = info != null ? info.getType() : -1;
        List<LifecycleListener> all;
        boolean wasConnected;
        int oldType;
        // The old state is swapped for the new one and the list is copied under the lock.
        // Callbacks then run outside the lock, so a listener can register or unregister during its
        // callback without a ConcurrentModificationException.
        synchronized (listeners) {
            wasConnected = lastConnected;
            oldType = lastType;
            lastConnected = connected;
            lastType = type;
            all = new ArrayList<>(listeners);
        }
        for (LifecycleListener listener : all) {
            // Worked cases: no network to Wi-Fi calls onShow, and Wi-Fi to no network calls
            // onRefresh. Wi-Fi to mobile while staying up calls onHide, because the type changed.
            // An unchanged state, whether up or down, calls nothing.
            if (connected && !wasConnected) {
                listener.onShow();
            } else if (!connected && wasConnected) {
                listener.onRefresh();
            } else if (connected && type != oldType) {
                listener.onHide();
            }
        }
    }

    public static NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active. The three checks below
        // treat null as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
