package app.songlist;

/**
 * Immutable holder; the name is kept exactly as passed, null included.
 */
public final class NameHolder {
    private final String name;

    public NameHolder(String str) {
        this.name = str;
    }

    public final String getName() {
        return this.name;
    }
}
