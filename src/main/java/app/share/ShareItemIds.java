package app.share;

/**
 * Layout id that the channel grid adapter inflates for every item.
 */
public final class ShareItemIds {

    /**
     * layout resource of a single share channel item
     */
    public static final int itemLayout = 2131559213;
}
