package app.gameevent;

/** The welfare tip the floating ball shows; a tip too long for the ball scrolls. */
public final class BallMenuData {
    /** Characters the ball's tip shows without scrolling. */
    static final int MAX_STILL_LENGTH = 8;

    private final String text;

    /** [payload] is what the welfare tip event carried; the ball shows only the text. */
    public BallMenuData(String text, Object payload) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isMarquee() {
        return text != null && text.length() > MAX_STILL_LENGTH;
    }
}
