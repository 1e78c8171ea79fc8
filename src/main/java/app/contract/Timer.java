/*
 * Contract for a ticker with a settable interval, start and stop, and status updates.
 */
package app.contract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Timer {

  void setInterval(long interval);

  boolean isRunning();

  void updateStatus(@NonNull String status, @Nullable Long value);

  void start();

  void stop();

}
