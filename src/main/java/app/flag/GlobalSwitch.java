/*
 * One process-wide boolean, false at start, read and written through the INSTANCE singleton's
 * accessors.
 */
package app.flag;

public final class GlobalSwitch {

    public static final GlobalSwitch INSTANCE = new GlobalSwitch();

    private static boolean enabled = false;

    private GlobalSwitch() {

    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        // this.enabled still names the static field, so every caller sees the change.
        this.enabled = enabled;
    }

}
