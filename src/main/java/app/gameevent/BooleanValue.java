/*
 * An immutable wrapper carrying one boolean that is fixed at construction.
 */
package app.gameevent;

public final class BooleanValue {
    private final boolean flag;

    public BooleanValue(boolean flag) {
        this.flag = flag;
    }

    public final boolean isFlag() {
        return this.flag;
    }
}
