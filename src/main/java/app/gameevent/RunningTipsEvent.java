package app.gameevent;

import android.view.View;

/**
 * A tip shown at the top of a running game for duration milliseconds. Without a button text the
 * button reads the default text; without a listener a click dismisses the tip.
 */
public final class RunningTipsEvent {
    public final String text;
    public final long duration;
    public String buttonText;
    public View.OnClickListener listener;

    public RunningTipsEvent(String text, long duration) {
        this.text = text;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "RunningTipsEvent{text='" + text + "', duration=" + duration + "}";
    }
}
