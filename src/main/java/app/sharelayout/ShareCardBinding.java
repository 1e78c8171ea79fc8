/*
 * View binding for a share card layout. bind looks up nine required children of an inflated root
 * by id and keeps the text and image views as public fields; inflate loads the layout and then
 * calls bind. Lookups run in a fixed order and stop at the first missing view, whose resource name
 * goes into a NullPointerException, so a layout without one of these ids fails at bind time, not
 * later. The root must be a ConstraintLayout, or bind fails with a ClassCastException.
 */
package app.sharelayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.CompatTextView;
import com.netease.android.cloudgame.plugin.share.ShareResIdsB;
import com.netease.android.cloudgame.plugin.share.ShareViewIds;

public final class ShareCardBinding {
    /**
     * Private so the root is read only through getRoot, while the child views are public final
     * fields set once in the constructor.
     */
    private final ConstraintLayout rootView;
    public final ImageView icon;
    public final CompatTextView countText;
    public final CompatTextView descText;
    public final CompatTextView priceText;
    public final CompatTextView stateText;
    public final CompatTextView tagText;
    public final CompatTextView timeText;
    public final CompatTextView titleText;

    private ShareCardBinding(ConstraintLayout rootView, ImageView icon, CompatTextView titleText,
            Space space, CompatTextView descText, CompatTextView priceText, CompatTextView tagText,
            CompatTextView countText, CompatTextView timeText, CompatTextView stateText) {
        this.rootView = rootView;
        this.icon = icon;
        this.titleText = titleText;
        this.descText = descText;
        this.priceText = priceText;
        this.tagText = tagText;
        this.countText = countText;
        this.timeText = timeText;
        this.stateText = stateText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each nested check sets id before its lookup, so when a check fails, id still names the view
     * that was missing. findChildViewById searches only the root's descendants, never the root
     * itself.
     */
    public static ShareCardBinding bind(View rootView) {
        int id;
        id = ShareViewIds.cardIcon;
        ImageView icon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            id = ShareViewIds.cardTitleText;
            CompatTextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = ShareViewIds.cardSpace;
                Space space = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (space != null) {
                    id = ShareViewIds.cardDescText;
                    CompatTextView descText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (descText != null) {
                        id = ShareViewIds.cardPriceText;
                        CompatTextView priceText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (priceText != null) {
                            id = ShareViewIds.cardTagText;
                            CompatTextView tagText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                            if (tagText != null) {
                                id = ShareViewIds.cardCountText;
                                CompatTextView countText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                if (countText != null) {
                                    id = ShareViewIds.cardTimeText;
                                    CompatTextView timeText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                    if (timeText != null) {
                                        id = ShareViewIds.cardStateText;
                                        CompatTextView stateText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                        if (stateText != null) {
                                            // Reached only when all nine views were found; the
                                            // cast fails if the root is not a ConstraintLayout.
                                            return new ShareCardBinding((ConstraintLayout) rootView, icon,
                                                    titleText, space, descText, priceText, tagText, countText,
                                                    timeText, stateText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName throws Resources.NotFoundException instead if id is not a valid
        // resource, so the NullPointerException below is raised only for ids the resources know.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ShareCardBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root's layout params from the XML are not resolved
        // against any container.
        return inflate(inflater, null, false);
    }

    public static ShareCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attach set to false and adds the root by hand below, so the parent
        // only supplies layout params; passing true with a null parent throws at addView.
        View root = inflater.inflate(ShareResIdsB.cardLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
