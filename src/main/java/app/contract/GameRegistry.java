/*
 * Declares registration of games by id, where registering a game with a listener, handler factory
 * and activity hands back a RoomController.
 */
package app.contract;

import android.app.Activity;

import app.res2.BaseCallback;

/**
 * Contract for game registration.
 */
public interface GameRegistry extends BaseCallback {

    boolean isGameRegistered(String gameId);

    boolean isGameInstalled(String gameId);

    RoomController registerGame(String gameId, EventListener listener, RoomHandlerProvider factory, Activity activity);

    void unregisterGame(String gameId);
}
