package clickspan;

import android.text.method.LinkMovementMethod;

/** Lets a text view's clickable spans (links, topics) take taps. */
public class ClickableMovementMethod extends LinkMovementMethod {
}
