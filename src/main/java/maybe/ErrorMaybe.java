package maybe;

import reactive.Maybe2;
import reactive.Observer2;

/**
 * Signals the given error to each observer upon subscription.
 *
 * @param <T> the value type
 */
public final class ErrorMaybe<T> extends Maybe2<T> {

	final Throwable error;
	
	public ErrorMaybe(Throwable error) {
		this.error = error;
	}
	
	/**
	 * onSubscribe must come before onError. Every observer receives the same Throwable instance.
	 */
	@Override
	protected void subscribeActual(Observer2<? super T> observer) {

		observer.onSubscribe(io.reactivex.disposables.Disposables.a());
		observer.onError(error);

	}
}
