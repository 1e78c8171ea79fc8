/*
 * Holds two fixed integer layout resource identifiers for map item views.
 */
package app.map.tool;

public final class MapItemLayoutIds {
    public static final int itemLayout = 2131559047;

    public static final int itemLayoutAlt = 2131559048;
}
