package app.contract;

/** Posted on the global bus when a play screen goes to the background (no picture-in-picture). */
public final class GamePauseEvent {
}
