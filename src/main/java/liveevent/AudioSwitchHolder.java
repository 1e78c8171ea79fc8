package liveevent;

/** Posted on the global bus when the user switches the live room microphone on or off (their wish, before mutes apply). */
public class AudioSwitchHolder {

    final boolean open;

    public AudioSwitchHolder(boolean open) {
        this.open = open;
    }
}
