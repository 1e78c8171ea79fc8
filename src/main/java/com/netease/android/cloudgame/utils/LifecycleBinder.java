package com.netease.android.cloudgame.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.disposables.Disposable;
import rx.RxObservable;
import rx.RxScheduler;
import rx.RxSource;
import rx.RxTransformer;
import rxfunctions.RxConsumer;
import rxmain.MainSchedulers;
import rxschedulers.ExecutorSchedulers;
import app.threadpool.ThreadPool;

public class LifecycleBinder {

    /**
     * Subscribes on the shared IO executor and delivers results on the main thread.
     */
    public static class IoSchedulerTransformer<T> implements RxTransformer<T, T> {
        @Override
        public RxSource<T> apply(RxObservable<T> rxObservable) {
            // Created on the first apply and then reused by every transformer.
            if (getScheduler() == null) {
                setScheduler(ExecutorSchedulers.from(ThreadPool.instance.getIoExecutor()));
            }
            return rxObservable.subscribeOn(getScheduler())
                    .observeOn(MainSchedulers.mainThread());
        }
    }

    public static <T> IoSchedulerTransformer<T> ioSchedulers() {
        return new IoSchedulerTransformer<>();
    }

    /**
     * With a null owner the stream is bound to no lifecycle. It runs until it ends or its
     * Disposable is disposed. Otherwise it is disposed on ON_DESTROY.
     */
    public static <T> com.uber.autodispose.ObservableSubscribeProxy<T> autoDisposeWith(RxObservable<T> rx, LifecycleOwner owner) {
        if (owner == null) {
            return new NullSafeAutoDisposable<T>(rx);
        }
        return rx.convert(AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY))
        );
    }

    /**
     * Shared by all IoSchedulerTransformer instances; null until the first apply.
     */
    private static RxScheduler scheduler;

    static RxScheduler getScheduler() {
        return scheduler;
    }

    static void setScheduler(RxScheduler s) {
        scheduler = s;
    }

    /**
     * Subscribes directly with no lifecycle scope. A null source gives a null Disposable, so
     * callers must allow for null.
     */
    static class NullSafeAutoDisposable<T> implements com.uber.autodispose.ObservableSubscribeProxy<T> {
        private final RxObservable<T> source;

        NullSafeAutoDisposable(RxObservable<T> source) {
            this.source = source;
        }

        @Override
        public Disposable subscribe(RxConsumer<? super T> onNext, RxConsumer<? super Throwable> onError) {
            return this.source != null ? source.subscribe(onNext, onError) : null;
        }
    }

}
