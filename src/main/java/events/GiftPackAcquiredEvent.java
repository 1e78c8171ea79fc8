package events;

/**
 * Posted on the global bus once a gift pack has been acquired.
 */
public final class GiftPackAcquiredEvent {
    public final String giftPackId;

    public GiftPackAcquiredEvent(String giftPackId) {
        this.giftPackId = giftPackId;
    }
}
