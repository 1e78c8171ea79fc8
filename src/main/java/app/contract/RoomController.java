/*
 * Contract for a room playback controller: state queries, reset, and attaching it to an Activity.
 */
package app.contract;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface RoomController {

    boolean isPlaying();

    boolean isReady();

    boolean isConnected();

    void reset();

    void attachTo(@NonNull Activity activity);
}
