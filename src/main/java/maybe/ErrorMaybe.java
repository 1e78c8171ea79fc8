package maybe;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;

/**
 * Signals the given error to each observer upon subscription.
 *
 * @param <T> the value type
 */
public final class ErrorMaybe<T> extends Maybe<T> {

	final Throwable error;
	
	public ErrorMaybe(Throwable error) {
		this.error = error;
	}
	
	/**
	 * onSubscribe must come before onError. Every observer receives the same Throwable instance.
	 */
	@Override
	protected void subscribeActual(MaybeObserver<? super T> observer) {

		observer.onSubscribe(io.reactivex.disposables.Disposables.empty());
		observer.onError(error);

	}
}
