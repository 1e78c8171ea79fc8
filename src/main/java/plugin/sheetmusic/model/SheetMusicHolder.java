/*
 * Single-instance holder with no state or members.
 */
package plugin.sheetmusic.model;

public final class SheetMusicHolder {

  public static final SheetMusicHolder INSTANCE = new SheetMusicHolder();

  private SheetMusicHolder() {
  }
}
