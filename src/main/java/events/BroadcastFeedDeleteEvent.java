package events;

/** Posted on the global bus when a feed was deleted; feedId is the feed's id. */
public final class BroadcastFeedDeleteEvent {
    public final String feedId;

    public BroadcastFeedDeleteEvent(String feedId) {
        this.feedId = feedId;
    }

    /** The feed's id, as the lists read it. */
    public String getId() {
        return feedId;
    }
}
