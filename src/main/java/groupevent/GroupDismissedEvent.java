package groupevent;

/** Posted on the global bus when the user's group was dismissed (the group list lost a group). */
public final class GroupDismissedEvent {
}
