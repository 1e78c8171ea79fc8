/*
 * Copies one R.id value into a field once, at class initialization.
 */
package app.prefs.keys;

public final class ResourceIdsSecondary {
    public static final int id;

    static {
        id = R.id.sure;
    }
}
