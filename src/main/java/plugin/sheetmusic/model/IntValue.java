/*
 * Immutable wrapper around a single int value.
 */
package plugin.sheetmusic.model;

public final class IntValue {

    private final int value;

    public IntValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
