package model;

import com.google.gson.annotations.SerializedName;

/** How a sheet code's sheets behave: how likes count and how the square shows them. */
public class SheetMusicConf {
    @SerializedName("type")
    private Type type;

    public Type getType() {
        return type;
    }

    public static class Type {
        @SerializedName("like_type")
        private int likeType;
        @SerializedName("view_type")
        private int viewType;

        public int likeType() {
            return likeType;
        }

        public int viewType() {
            return viewType;
        }
    }
}
