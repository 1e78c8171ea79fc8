package events;

/** Posted on the global bus when the host's list of pending control requests grew or shrank. */
public final class ControlRequestUpdateEvent {
}
