/*
 * An immutable pair of an int type and an enabled flag. The constructor takes the type first and
 * the flag second.
 */
package app.gameevent;

public final class TypedToggle {
    private final boolean enabled;
    private final int type;

    public TypedToggle(int type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getType() {
        return this.type;
    }
}
