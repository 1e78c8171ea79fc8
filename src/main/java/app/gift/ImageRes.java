/*
 * Holds drawable resource ids from the generated R class as int constants that other code can
 * refer to.
 */
package app.gift;

/**
 * 图标资源
 *
 */
public final class ImageRes {

    public static final int imageResId1 = R.drawable.gift_drawable_tag_preferential;
    public static final int imageResId2 = R.drawable.gift_bg_loading_1;
    public static final int imageResId3 = R.drawable.gift_bg_loading_4;
    public static final int imageResId4 = R.drawable.someicon;

}
