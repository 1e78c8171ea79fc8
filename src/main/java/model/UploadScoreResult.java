package model;

import com.google.gson.annotations.SerializedName;

/** The answer to a scored performance: the sheet and the id of the stored score. */
public class UploadScoreResult {
    @SerializedName("music_id")
    private String musicId;
    @SerializedName("score_id")
    private String scoreId;

    public String getMusicId() {
        return musicId;
    }

    public String getScoreId() {
        return scoreId;
    }
}
