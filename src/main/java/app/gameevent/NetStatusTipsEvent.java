/*
 * An event carrying a single visibility flag. Equality and hashing depend only on that flag, so
 * two events with the same flag count as equal.
 */
package app.gameevent;

public final class NetStatusTipsEvent {
    private final boolean visible;

    public NetStatusTipsEvent(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof NetStatusTipsEvent) && this.visible == ((NetStatusTipsEvent) obj).visible;
    }

    /**
     * Returns 1 for true and 0 for false, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        boolean visible = this.visible;
        if (visible) {
            return 1;
        }
        return visible ? 1 : 0;
    }

    /**
     * For example, new NetStatusTipsEvent(true) prints as NetStatusTipsEvent(visible=true).
     */
    @Override
    public String toString() {
        return "NetStatusTipsEvent(visible=" + this.visible + ")";
    }
}
