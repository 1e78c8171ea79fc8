/*
 * Holds a single fixed integer layout resource identifier for the toolbar.
 */
package app.map.tool;

public final class MapToolLayoutIds {
  public static final int toolbarLayout = 2131100054;
}
