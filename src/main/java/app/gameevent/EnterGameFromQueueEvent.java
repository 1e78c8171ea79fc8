package app.gameevent;

/** Posted when the user enters the game from the queue-success dialog. */
public final class EnterGameFromQueueEvent {
}
