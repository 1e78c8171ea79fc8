/*
 * Maybe that builds its real source only when subscribed, then hands the observer straight to
 * whatever source the supplier returned. Supplier failures reach the observer as errors instead of
 * being thrown.
 */
package maybe;

import java.util.concurrent.Callable;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;

public final class MaybeDefer<T> extends Maybe<T> {


    final Callable<? extends MaybeSource<? extends T>> supplier;

    /**
     * @param supplier the callable that provides the source; it is called
     * for each subscribing observer.
     */
    public MaybeDefer(Callable<? extends MaybeSource<? extends T>> supplier) {
        this.supplier = supplier;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        MaybeSource<? extends T> next;

        try {
            // A null source from the supplier becomes a NullPointerException here, which the catch
            // below reports like any other supplier failure.
            next = io.reactivex.internal.functions.ObjectHelper.requireNonNull(supplier.call(), "The maybeSupplier returned a null MaybeSource");
        } catch (Throwable ex) {
            io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
            io.reactivex.internal.disposables.EmptyDisposable.error(ex, observer);
            return;
        }

        next.subscribe(observer);
    }
}
