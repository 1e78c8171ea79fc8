package maybe;

import java.util.concurrent.Callable;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;

/**
 * A source that emits a single constant item to observers.
 *
 * @param <T> the type of the item
 */
public final class JustMaybe<T> extends Maybe<T> implements Callable<T> {
	
	final T value;
	
	/**
	 * Constructs an instance with the given value.
	 * @param value the item to emit
	 */
	public JustMaybe(T value) {
		this.value = value;
	}
	
	/**
	 * onSubscribe precedes onSuccess. Every subscriber receives the same value instance, with no
	 * copy made.
	 */
	@Override
	protected void subscribeActual(MaybeObserver<? super T> observer) {

		observer.onSubscribe(io.reactivex.disposables.Disposables.empty());
		observer.onSuccess(value);

	}
	
	/**
	 * Returns the stored value directly, without subscribing or notifying any observer.
	 */
	@Override
	public T call() {
		return value;
	}
}
