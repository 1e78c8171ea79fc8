/*
 * Copies two R.id values into fields once, at class initialization.
 */
package app.prefs.keys;

public final class ResourceIdsPrimary {
    public static final int idFirst;
    public static final int idSecond;

    static {
        idFirst = R.id.fab;
        idSecond = R.id.nav_slideshow;
    }
}
