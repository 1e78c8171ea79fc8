/*
 * View binding for a rounded-corner share layout. bind finds seven required children of the root
 * by id, in a fixed order, and keeps the text and image views as public fields; inflate loads the
 * layout and delegates to bind. The first missing view ends the search with a NullPointerException
 * that names its resource, and the root must be a RoundCornerConstraintLayout. Unlike the card
 * binding, only the three-argument inflate exists.
 */
package app.sharelayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.plugin.share.ShareResIdsB;
import com.netease.android.cloudgame.plugin.share.ShareViewIds;

public final class ShareCornerBinding {
    private final RoundCornerConstraintLayout rootView;
    public final TextView actionText;
    public final ImageView icon;
    public final TextView priceText;
    public final TextView subtitle;
    public final TextView tagText;
    public final TextView titleText;

    private ShareCornerBinding(RoundCornerConstraintLayout rootView, TextView titleText,
            View titleSpace, ImageView icon, TextView subtitle, TextView priceText, TextView tagText,
            TextView actionText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.icon = icon;
        this.subtitle = subtitle;
        this.priceText = priceText;
        this.tagText = tagText;
        this.actionText = actionText;
    }

    public RoundCornerConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The title space is looked up as a plain View, so any view type with that id passes. The
     * other lookups are typed by their target variables, and a view of the wrong type throws
     * ClassCastException at the assignment.
     */
    public static ShareCornerBinding bind(View rootView) {
        int id;
        id = ShareViewIds.cornerTitleText;
        TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = ShareViewIds.cornerTitleSpace;
            View titleSpace = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleSpace != null) {
                id = ShareViewIds.cornerIcon;
                ImageView icon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (icon != null) {
                    id = ShareViewIds.cornerSubtitle;
                    TextView subtitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (subtitle != null) {
                        id = ShareViewIds.cornerPriceText;
                        TextView priceText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (priceText != null) {
                            id = ShareViewIds.cornerTagText;
                            TextView tagText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                            if (tagText != null) {
                                id = ShareViewIds.cornerActionText;
                                TextView actionText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                if (actionText != null) {
                                    // The cast fails if the root is a different layout class, even
                                    // when every child was found.
                                    return new ShareCornerBinding((RoundCornerConstraintLayout) rootView, titleText,
                                            titleSpace, icon, subtitle, priceText, tagText, actionText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the last id tried, which is the first one that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ShareCornerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only for layout params; attaching is done below with addView, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(ShareResIdsB.cornerLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
