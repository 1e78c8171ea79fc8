/*
 * Holds a single int constant named resourceId.
 */
package plugin;

public final class ResourceIds {
    public static final int resourceId = 2131558839;
}
