/*
 * Gson model with two identifiers: the JSON key id maps to sheetId and gy_music_sheet_id maps to
 * musicSheetId. Either is null when its key is missing.
 */
package plugin.sheetmusic.model;

public final class SheetIdentity {

    @com.google.gson.annotations.SerializedName("id")
    private String sheetId;

    @com.google.gson.annotations.SerializedName("gy_music_sheet_id")
    private String musicSheetId;

    public final String getMusicSheetId() {
        return musicSheetId;
    }

    public final String getSheetId() {
        return sheetId;
    }
}
