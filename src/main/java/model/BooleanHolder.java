/*
 * Wraps one boolean, fixed at construction, as an object.
 */
package model;

public final class BooleanHolder {
    private final boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
