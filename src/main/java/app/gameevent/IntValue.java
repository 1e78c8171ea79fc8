/*
 * An immutable wrapper carrying one int that is fixed at construction.
 */
package app.gameevent;

public final class IntValue {
    private final int value;

    public IntValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
