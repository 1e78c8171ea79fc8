package app.queue;

import io.reactivex.disposables.Disposable;

/**
 * QueueDisposable支持SimpleQueue操作
 * */
public interface QueueDisposable<T> extends QueueFuseable<T>, Disposable {
}
