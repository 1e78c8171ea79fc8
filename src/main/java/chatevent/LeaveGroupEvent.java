package chatevent;

/** Posted on the global bus when the account left the group tid. */
public final class LeaveGroupEvent {
    public final String tid;

    public LeaveGroupEvent(String tid) {
        this.tid = tid;
    }
}
