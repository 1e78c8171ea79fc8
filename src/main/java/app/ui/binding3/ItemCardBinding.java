/*
 * Creates and binds a card layout from LayoutRes.itemCard, giving typed access to its title, icon
 * and divider. inflate always inflates without attaching, adds the root to the parent itself when
 * asked, and then passes that root to bind. bind resolves the three children and casts the root to
 * ConstraintLayout.
 */
package app.ui.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.LayoutRes;
import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a layout with a title, an icon and a divider.
 */
public final class ItemCardBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView icon;

    /**
     * The divider is typed only as View, so any view class placed under itemDivider is accepted.
     */
    @NonNull
    public final View divider;

    private ItemCardBinding(ConstraintLayout rootView, TextView title,
            ImageView icon, View divider) {
        this.rootView = rootView;
        this.title = title;
        this.icon = icon;
        this.divider = divider;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run title, icon, divider. The first one absent throws NullPointerException with its
     * resource name, and the root cast happens only after all three are found.
     */
    public static ItemCardBinding bind(View root) {
        TextView title = ViewBindings.findChildViewById(root, WardrobeResIds.itemTitle);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.itemTitle));
        }
        ImageView icon = ViewBindings.findChildViewById(root, WardrobeResIds.itemIcon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.itemIcon));
        }
        View divider = ViewBindings.findChildViewById(root, WardrobeResIds.itemDivider);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.itemDivider));
        }
        return new ItemCardBinding((ConstraintLayout) root, title, icon, divider);
    }

    public static ItemCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build layout params from the
        // parent. parent may be null only when attachToParent is false, since addView below would
        // otherwise throw NullPointerException.
        View root = inflater.inflate(LayoutRes.itemCard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
