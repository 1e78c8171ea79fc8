package app.contract;

/** Posted on the global bus when a play screen comes back to the foreground. */
public final class GameResumeEvent {
}
