/*
 * Callback for an update whose data and type may each be null.
 */
package app.contract;

import androidx.annotation.Nullable;

public interface DataListener {

  void onDataUpdate(@Nullable Object data, @Nullable String type);
}
