package sheetevent;

import model.SheetMusic;

/**
 * Posted on the global bus when the setting view's hint button is pressed on a sheet that is not a
 * team sheet; carries that sheet.
 */
public final class SheetMusicLoginEvent {

    private final SheetMusic sheetMusic;

    public SheetMusicLoginEvent(SheetMusic sheetMusic) {
        this.sheetMusic = sheetMusic;
    }

    public final SheetMusic getSheetMusic() {
        return sheetMusic;
    }
}
