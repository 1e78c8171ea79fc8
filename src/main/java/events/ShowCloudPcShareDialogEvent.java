package events;

/** Posted on the global bus when the cloud PC share game was picked in the publish screen: its share dialog opens. */
public final class ShowCloudPcShareDialogEvent {
}
