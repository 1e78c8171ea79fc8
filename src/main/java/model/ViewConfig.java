package model;

import com.google.gson.annotations.SerializedName;

/**
 * Sizes of the sheet music keyboard over the game, from the "cloud_view_config" setting (the big
 * size from "cloud_view_config_big"); what the setting leaves out keeps its default.
 */
public class ViewConfig {
    /** Key width in dp. */
    @SerializedName("key_width")
    private float keyWidth = 48f;
    /** Key height in dp. */
    @SerializedName("key_height")
    private float keyHeight = 48f;
    /** Inset of a key's note in dp. */
    @SerializedName("key_inset")
    private float keyInset = 4f;
    /** Share of the free height above the keys. */
    @SerializedName("size_ratio")
    private float sizeRatio = 1f;
    /** Extra top margin in dp. */
    @SerializedName("top_offset")
    private float topOffset = 0f;
    /** Key width as a share of the screen width. */
    @SerializedName("key_width_rate")
    private float keyWidthRate = 0.06f;
    /** Key height as a share of the screen height. */
    @SerializedName("key_height_rate")
    private float keyHeightRate = 0.1f;
    /** Margin under the keys as a share of the screen height. */
    @SerializedName("bottom_margin_rate")
    private float bottomMarginRate = 0.1f;
    /** Extra bottom margin in dp. */
    @SerializedName("bottom_offset")
    private float bottomOffset = 0f;
    /** Note size in dp. */
    @SerializedName("key_size")
    private float keySize = 48f;

    private transient boolean bigSize;

    public ViewConfig() {
    }

    public ViewConfig(boolean bigSize) {
        this.bigSize = bigSize;
    }

    public float getKeyWidth() { return keyWidth; }
    public float getKeyHeight() { return keyHeight; }
    public float getKeyInset() { return keyInset; }
    public float getSizeRatio() { return sizeRatio; }
    public float getTopOffset() { return topOffset; }
    public float getKeyWidthRate() { return keyWidthRate; }
    public float getKeyHeightRate() { return keyHeightRate; }
    public float getBottomMarginRate() { return bottomMarginRate; }
    public float getBottomOffset() { return bottomOffset; }
    public float getKeySize() { return keySize; }

    public boolean isBigSize() { return bigSize; }

    public void setBig(boolean bigSize) { this.bigSize = bigSize; }
}
