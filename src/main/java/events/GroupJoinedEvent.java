package events;

/** Posted on the global bus when the account joined the group tid. */
public final class GroupJoinedEvent {
    public final String tid;

    public GroupJoinedEvent(String tid) {
        this.tid = tid;
    }
}
