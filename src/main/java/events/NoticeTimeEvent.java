package events;

/** Posted on the global bus when the group notices are marked read up to a time. */
public final class NoticeTimeEvent {
}
