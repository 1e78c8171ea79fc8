/*
 * Holds two int constants named for layouts.
 */
package plugin;

public final class LayoutIds {
    public static final int layoutMain = 2130903046;
    public static final int layoutItem = 2130903047;
}
