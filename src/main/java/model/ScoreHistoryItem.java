package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One performance of a sheet that was scored: the sheet, the score (0-100) and how long it took. */
public class ScoreHistoryItem {
    @SerializedName("id")
    private String scoreId;
    @SerializedName("music")
    private SheetMusic sheetMusic;
    @SerializedName("score")
    private double score;
    /** Seconds played. */
    @SerializedName("duration")
    private long duration;

    public String scoreId() {
        return scoreId;
    }

    public SheetMusic sheetMusic() {
        return sheetMusic;
    }

    public double score() {
        return score;
    }

    public long duration() {
        return duration;
    }

    /** One page of the score history. */
    public static class Page {
        @SerializedName("list")
        private List<ScoreHistoryItem> items;

        public List<ScoreHistoryItem> getItems() {
            return items;
        }
    }
}
