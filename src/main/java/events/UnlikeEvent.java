package events;

/** Posted on the global bus when the user took back their like of a feed. */
public final class UnlikeEvent {
    public final String feedId;

    public UnlikeEvent(String feedId) {
        this.feedId = feedId;
    }
}
