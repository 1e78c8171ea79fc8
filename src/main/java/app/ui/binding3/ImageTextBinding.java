/*
 * Checks that a ConstraintLayout-rooted layout contains an icon and a text view, and exposes only
 * the root through getRoot. RefreshListBinding uses it to bind its included header.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a layout with an image and a text.
 */
public final class ImageTextBinding {
    private final ConstraintLayout rootView;

    private ImageTextBinding(ConstraintLayout rootView, ImageView icon, TextView text) {
        this.rootView = rootView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Uses the shared WardrobeResIds.icon and WardrobeResIds.text IDs that ItemImageTextBinding
     * also checks. The icon is checked first, so it is the one reported when both are missing.
     */
    public static ImageTextBinding bind(View root) {
        ImageView icon = ViewBindings.findChildViewById(root, WardrobeResIds.icon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.icon));
        }
        TextView text = ViewBindings.findChildViewById(root, WardrobeResIds.text);
        if (text == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.text));
        }
        // root must be a ConstraintLayout, or this cast throws ClassCastException.
        return new ImageTextBinding((ConstraintLayout) root, icon, text);
    }
}
