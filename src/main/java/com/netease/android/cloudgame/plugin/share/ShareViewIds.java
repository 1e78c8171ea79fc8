/*
 * Holds view ids for two groups of views, card ones and corner ones. Each field copies the
 * generated id of the same name, so code can refer to these views through this class.
 */
package com.netease.android.cloudgame.plugin.share;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ShareViewIds {
    public static final int cardCountText = R.id.cardCountText;
    public static final int cardDescText = R.id.cardDescText;
    public static final int cardIcon = R.id.cardIcon;
    public static final int cardPriceText = R.id.cardPriceText;
    public static final int cardSpace = R.id.cardSpace;
    public static final int cardStateText = R.id.cardStateText;
    public static final int cardTagText = R.id.cardTagText;
    public static final int cardTimeText = R.id.cardTimeText;
    public static final int cardTitleText = R.id.cardTitleText;
    /**
     * The corner ids are kept apart from the card ids above by their prefix. A field added here
     * must name an id that exists in R.
     */
    public static final int cornerActionText = R.id.cornerActionText;
    public static final int cornerIcon = R.id.cornerIcon;
    public static final int cornerPriceText = R.id.cornerPriceText;
    public static final int cornerSubtitle = R.id.cornerSubtitle;
    public static final int cornerTagText = R.id.cornerTagText;
    public static final int cornerTitleSpace = R.id.cornerTitleSpace;
    public static final int cornerTitleText = R.id.cornerTitleText;
}
