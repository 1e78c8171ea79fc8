/*
 * Binds a product card whose root is a RoundCornerConstraintLayout: icon and cover images, title,
 * subtitle and price texts, an action button, two icon-text views and a bottom gap view must all
 * be present. inflate creates the card detached, adds it to parent when asked, and passes it to
 * bind. bind checks the nine children in a fixed order and either builds the binding or throws,
 * naming the first missing id. Every child except the gap view is exposed as a field, and the root
 * through getRoot.
 */
package binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.android.cloudgame.commonui.view.HorizontalIconTextView;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

import app.constants.ItemLayoutIds;
import app.constants.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ProductCardBinding {
    private final RoundCornerConstraintLayout root;

    public final RoundCornerImageView iconImage;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView priceText;

    public final Button actionButton;

    public final RoundCornerImageView coverImage;

    public final HorizontalIconTextView badgeView;

    public final HorizontalIconTextView infoView;

    /**
     * The parameter order follows bind's lookup order, which differs from the field order above;
     * bottomGap is received but kept in no field.
     */
    private ProductCardBinding(RoundCornerConstraintLayout root, RoundCornerImageView iconImage,
                               RoundCornerImageView coverImage, TextView titleText, HorizontalIconTextView badgeView,
                               TextView subtitleText, TextView priceText, Button actionButton, HorizontalIconTextView
                               infoView, View bottomGap) {
        this.root = root;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.priceText = priceText;
        this.actionButton = actionButton;
        this.coverImage = coverImage;
        this.badgeView = badgeView;
        this.infoView = infoView;
    }

    public RoundCornerConstraintLayout getRoot() {
        return root;
    }

    /**
     * Only a three-argument form exists; attachToParent true with a null parent fails at addView,
     * and with false the caller must add the returned root itself.
     */
    public static ProductCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean
            attachToParent) {
        View root = inflater.inflate(ItemLayoutIds.firstLayoutRes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        ProductCardBinding binding = bind(root);
        return binding;
    }

    // Looks up every required child view; on failure reports the id of the first one missing.
    public static ProductCardBinding bind(View view) {
        int id;
        // The sequence is icon, cover, title, badge, subtitle, price, action, info, gap; for a
        // layout missing both the badge and the price, the message names productBadge, because the
        // chain stops at the first null.
        id = ViewIds.productIcon;
        RoundCornerImageView iconImage = (RoundCornerImageView) ViewBindings.findChildViewById(view, id);
        if (iconImage != null) {
            id = ViewIds.productCover;
            RoundCornerImageView coverImage = (RoundCornerImageView) ViewBindings.findChildViewById(view, id);
            if (coverImage != null) {
                id = ViewIds.productTitle;
                TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
                if (titleText != null) {
                    id = ViewIds.productBadge;
                    // badgeView and infoView share the HorizontalIconTextView type, so if their
                    // ids were swapped in the layout the binding would still succeed, with the two
                    // views reversed.
                    HorizontalIconTextView badgeView = (HorizontalIconTextView) ViewBindings.findChildViewById(view, id);
                    if (badgeView != null) {
                        id = ViewIds.productSubtitle;
                        TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
                        if (subtitleText != null) {
                            id = ViewIds.productPrice;
                            TextView priceText = (TextView) ViewBindings.findChildViewById(view, id);
                            if (priceText != null) {
                                id = ViewIds.productAction;
                                Button actionButton = (Button) ViewBindings.findChildViewById(view, id);
                                if (actionButton != null) {
                                    id = ViewIds.productInfo;
                                    HorizontalIconTextView infoView = (HorizontalIconTextView) ViewBindings.findChildViewById(view, id);
                                    if (infoView != null) {
                                        id = ViewIds.productBottomGap;
                                        // The gap is looked up as a plain View, so only its
                                        // presence is checked, not its type.
                                        View bottomGap = ViewBindings.findChildViewById(view, id);
                                        if (bottomGap != null) {
                                            // The root cast runs last: a root of another class
                                            // throws ClassCastException only after all nine
                                            // children are found.
                                            return new ProductCardBinding((RoundCornerConstraintLayout) view, iconImage,
                                                    coverImage, titleText, badgeView, subtitleText, priceText,
                                                    actionButton, infoView, bottomGap);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the failing lookup here, and getResourceName turns it into its
        // package:type/entry form for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
