package groupevent;

<<<<<<< HEAD
/** Posted on the global bus when the owner dismissed a group. */
=======
/** Posted on the global bus when the user's group was dismissed (the group list lost a group). */
>>>>>>> message
public final class GroupDismissedEvent {
}
