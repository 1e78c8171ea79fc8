/*
 * Carries a single boolean that is set once in the constructor.
 */
package model;

public final class FlagHolder {
    private final boolean value;

    public FlagHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
