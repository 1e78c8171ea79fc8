/*
 * Wraps one int, fixed at construction, as an object.
 */
package model;

public final class IntHolder {
    private final int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
