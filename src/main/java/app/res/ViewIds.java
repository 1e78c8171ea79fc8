/*
 * Gives view ids from R.id under the names layout code uses; each field holds the same int as its
 * R.id field, read when the class is initialized.
 */
package app.res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ViewIds {
    public static final int actionButton = R.id.actionButton;
    public static final int descriptionText = R.id.descriptionText;
    public static final int footerText = R.id.footerText;
    public static final int guideline = R.id.guideline;
    public static final int iconImage = R.id.iconImage;
    public static final int imageTitle = R.id.imageTitle;
    public static final int imageView = R.id.imageView;
    public static final int itemList = R.id.itemList;
    public static final int overlayView = R.id.overlayView;
    public static final int subtitleText = R.id.subtitleText;
    /**
     * Field names match the R.id names one for one, so a renamed layout id stops this line
     * compiling until it is renamed here too.
     */
    public static final int titleText = R.id.titleText;
}
