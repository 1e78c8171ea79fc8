package app.contract;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus;

/**
 * Receives the current status first, then the previous one.
 */
public interface RoomStatusListener {

    void onRoomStatusChanged(@NonNull LiveRoomStatus status, @NonNull LiveRoomStatus lastStatus);
}
