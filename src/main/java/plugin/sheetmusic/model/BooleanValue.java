/*
 * Immutable wrapper around a single boolean value.
 */
package plugin.sheetmusic.model;

public final class BooleanValue {

    private final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    public final boolean getValue() {
        return value;
    }
}
