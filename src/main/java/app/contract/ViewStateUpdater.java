/*
 * Base callback for pushing a loaded value into a view. isEnabled returns true unless a subclass
 * overrides it. The class also carries a nullable slot for a view attach-state listener.
 */
package app.contract;

import android.view.View;

import androidx.annotation.Nullable;

public abstract class ViewStateUpdater<T> {

  public boolean isEnabled() {
    return true;
  }

  public abstract void onUpdate(boolean notifyAll, @Nullable T value);

  @Nullable
  private View.OnAttachStateChangeListener attachListener;

  @Nullable
  public final View.OnAttachStateChangeListener getAttachListener() {
    return this.attachListener;
  }

  public final void setAttachListener(@Nullable View.OnAttachStateChangeListener listener) {
    this.attachListener = listener;
  }
}
