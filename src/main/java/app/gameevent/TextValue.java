/*
 * An immutable wrapper carrying one String, which may be null.
 */
package app.gameevent;

public final class TextValue {
    private final String text;

    public TextValue(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }
}
