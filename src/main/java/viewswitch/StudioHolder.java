package viewswitch;

import model.SheetMusic;

/**
 * Posted on the global bus ("view_switch_studio") to open the studio: on a draft to go on
 * composing it, or with no sheet to compose a new one.
 */
public final class StudioHolder {
    private final SheetMusic sheetMusic;

    public StudioHolder() {
        this(null);
    }

    public StudioHolder(SheetMusic sheetMusic) {
        this.sheetMusic = sheetMusic;
    }

    public SheetMusic getSheetMusic() {
        return sheetMusic;
    }
}
