package chatevent;

/** Posted on the global bus when the user's group list changed (a group was created). */
public final class SongListChangedEvent {
}
