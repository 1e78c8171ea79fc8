package maybe;

import java.util.concurrent.Callable;

import reactive.Maybe2;
import reactive.Observer2;
import reactive.MaybeSource2;

public final class MaybeDefer<T> extends Maybe2<T> {


    final Callable<? extends MaybeSource2<? extends T>> supplier;

    /**
     * @param supplier the callable that provides the source; it is called
     * for each subscribing observer.
     */
    public MaybeDefer(Callable<? extends MaybeSource2<? extends T>> supplier) {
        this.supplier = supplier;
    }

    /**
     * The supplier runs once per subscription, so every observer gets its own source.
     */
    @Override
    protected void subscribeActual(Observer2<? super T> observer) {
        MaybeSource2<? extends T> next;

        try {
            // A null source or an exception from the supplier goes to the observer as an error,
            // not to the caller.
            next = checks.ObjectChecks.requireNonNull(supplier.call(), "The maybeSupplier returned a null MaybeSource");
        } catch (Throwable ex) {
            io.reactivex.exceptions.Exceptions.b(ex);
            io.reactivex.internal.disposables.EmptyDisposable.error(ex, observer);
            // Return here so the observer, already given an error, is never subscribed to a
            // source.
            return;
        }

        next.subscribe(observer);
    }
}
