/*
 * Base for Maybe observers that can be disposed themselves: the upstream Disposable is set at most
 * once, and dispose swaps in the DISPOSED marker that isDisposed checks.
 */
package app.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.MaybeObserver;

public abstract class AbstractDisposableObserver<T> implements MaybeObserver<T>,Disposable {
  final AtomicReference<Disposable> upstream = new AtomicReference<>();

  @Override
  public final void dispose() {
    DisposableHelper.dispose(upstream);
  }

  @Override
  public final boolean isDisposed() {
    return upstream.get() == DisposableHelper.DISPOSED;
  }

  @Override
  public final void onSubscribe(Disposable d) {
    // setOnce turns down a second Disposable by disposing it, and then onStart is skipped, so
    // onStart runs at most once.
    if (EndConsumerHelper.setOnce(upstream, d, getClass())) {
      onStart();
    }
  }

  protected void onStart() {
  }
}
