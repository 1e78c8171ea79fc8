package app.contract;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus;

/**
 * Receives the previous status first, then the new one.
 */
public interface RoomStatusListener {

    void onRoomStatusChanged(@NonNull LiveRoomStatus old, @NonNull LiveRoomStatus status);
}
