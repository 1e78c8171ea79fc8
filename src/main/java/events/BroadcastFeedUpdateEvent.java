package events;

/** Posted on the global bus when a feed was updated; feedId is the feed's id. */
public final class BroadcastFeedUpdateEvent {
    public final String feedId;

    public BroadcastFeedUpdateEvent(String feedId) {
        this.feedId = feedId;
    }

    /** The feed's id, as the lists read it. */
    public String getId() {
        return feedId;
    }
}
