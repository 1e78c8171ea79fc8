package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of sheets from the sheet list API. */
public class SheetMusicPage {
    @SerializedName("list")
    private List<SheetMusic> list;

    public List<SheetMusic> getList() {
        return list;
    }
}
