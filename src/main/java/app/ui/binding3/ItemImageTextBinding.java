/*
 * Validates an item layout for an icon and a text view and keeps only its ConstraintLayout root.
 * RecyclerPageBinding and RefreshListBinding both call its bind on their included item row.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.WardrobeResIds;

/**
 * View binding for an item with an image and a text.
 */
public final class ItemImageTextBinding {
    private final ConstraintLayout rootView;

    private ItemImageTextBinding(ConstraintLayout rootView, ImageView icon, TextView text) {
        this.rootView = rootView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Checks the same icon and text IDs as ImageTextBinding, in the same order. Callers nest this
     * bind inside their own, so its NullPointerException escapes from theirs.
     */
    public static ItemImageTextBinding bind(View root) {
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
        // root has to be a ConstraintLayout, or this cast throws ClassCastException.
        return new ItemImageTextBinding((ConstraintLayout) root, icon, text);
    }
}
