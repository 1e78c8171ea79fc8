package plugin.sheetmusic.model;

/**
 * Nothing in this class assigns the fields, so either getter may return null.
 */
public final class SheetIdentity {

    @g4.c_2("id")
    private String sheetId;

    @g4.c_2("gy_music_sheet_id")
    private String musicSheetId;

    public final String getMusicSheetId() {
        return musicSheetId;
    }

    public final String getSheetId() {
        return sheetId;
    }
}
