/*
 * Resolves a ConstraintLayout-rooted layout into typed references for two buttons and three icons.
 * Callers pass an already-inflated root to bind. bind checks each child in turn and builds the
 * holder of final fields only once all five are found. The class has no inflate method, so
 * creating the view is up to the caller.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a layout with two buttons and three icons.
 */
public final class ButtonIconBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final ImageView centerIcon;

    @NonNull
    public final ImageView endIcon;

    @NonNull
    public final Button actionButton;

    private ButtonIconBinding(ConstraintLayout rootView, Button button, ImageView leftIcon, 
            ImageView centerIcon, ImageView endIcon, Button actionButton) {
        this.rootView = rootView;
        this.button = button;
        this.leftIcon = leftIcon;
        this.centerIcon = centerIcon;
        this.endIcon = endIcon;
        this.actionButton = actionButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run button, left icon, center icon, end icon, then action button, and that order
     * decides which resource name the NullPointerException reports when several are missing.
     * ViewBindings searches only the root's descendants, so an ID placed on the root itself is not
     * matched.
     */
    public static ButtonIconBinding bind(View root) {
        Button button = ViewBindings.findChildViewById(root, WardrobeResIds.button);
        if (button == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.button));
        }
        ImageView leftIcon = ViewBindings.findChildViewById(root, WardrobeResIds.leftIcon);
        if (leftIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.leftIcon));
        }
        // If both the center and end icons are absent, only the center icon's resource name
        // appears in the message.
        ImageView centerIcon = ViewBindings.findChildViewById(root, WardrobeResIds.centerIcon);
        if (centerIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.centerIcon));
        }
        ImageView endIcon = ViewBindings.findChildViewById(root, WardrobeResIds.endIcon);
        if (endIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.endIcon));
        }
        Button actionButton = ViewBindings.findChildViewById(root, WardrobeResIds.actionButton);
        if (actionButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.actionButton));
        }
        // The cast requires root to be a ConstraintLayout; any other root type throws
        // ClassCastException, and only after all five lookups have succeeded.
        return new ButtonIconBinding((ConstraintLayout) root, button, leftIcon, centerIcon,
                endIcon, actionButton);
    }
}
