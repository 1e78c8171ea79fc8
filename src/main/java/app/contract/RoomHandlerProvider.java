/*
 * Receives the RoomController that should be bound as the room handler.
 */
package app.contract;

import androidx.annotation.NonNull;

public interface RoomHandlerProvider {

    void bindRoomHandler(@NonNull RoomController roomController);
}
