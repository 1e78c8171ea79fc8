package groupevent;

/** Posted on the global bus when the owner dismissed a group. */
public final class GroupDismissedEvent {
}
