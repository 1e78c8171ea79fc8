/*
 * Immutable holder for one name string, fixed at construction.
 */
package app.songlist;

public final class NameHolder {
    private final String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
}
