package events;

/** Posted on the global bus when a topic was picked in the publish screen's topic sheet. */
public final class SelectTopicEvent {
    public final String topic;

    public SelectTopicEvent(String topic) {
        this.topic = topic;
    }
}
