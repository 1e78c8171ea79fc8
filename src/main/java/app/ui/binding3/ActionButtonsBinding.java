/*
 * Binds an inflated action layout to typed references for an icon and three buttons, so callers
 * reach those views without repeated lookups. inflate creates the layout from
 * LayoutRes.actionButtons, adds it to a parent when asked, and hands the new root to bind. bind
 * resolves each required child and stops at the first one absent. The resulting object holds only
 * final references and does no further work on the views.
 */
package app.ui.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.LayoutRes;
import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a layout with an icon and three buttons.
 */
public final class ActionButtonsBinding {
    /**
     * Root returned by getRoot; bind sets it to the same view it was given, cast to
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final Button tertiaryButton;

    private ActionButtonsBinding(ConstraintLayout rootView, Button primaryButton,
            ImageView icon, Barrier barrier, Button secondaryButton, Button tertiaryButton) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.icon = icon;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up children in a fixed order: primary button, icon, barrier, secondary, tertiary. The
     * first absent ID throws NullPointerException naming its resource, and later IDs are not
     * searched. For example, a layout lacking both the icon and the tertiary button reports only
     * the icon. ViewBindings searches the root's descendants, never the root itself.
     */
    public static ActionButtonsBinding bind(View root) {
        Button primaryButton = ViewBindings.findChildViewById(root, WardrobeResIds.primaryButton);
        if (primaryButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.primaryButton));
        }
        ImageView icon = ViewBindings.findChildViewById(root, WardrobeResIds.actionIcon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.actionIcon));
        }
        // The barrier is required like the other views, so a layout without it fails binding here.
        Barrier barrier = ViewBindings.findChildViewById(root, WardrobeResIds.barrier);
        if (barrier == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.barrier));
        }
        // The secondary button is found under WardrobeResIds.neutralButton, the same ID
        // ThreeButtonBinding binds as its neutral button, so renaming it in a layout affects both
        // bindings.
        Button secondaryButton = ViewBindings.findChildViewById(root, WardrobeResIds.neutralButton);
        if (secondaryButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.neutralButton));
        }
        Button tertiaryButton = ViewBindings.findChildViewById(root, WardrobeResIds.tertiaryButton);
        if (tertiaryButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.tertiaryButton));
        }
        // root must be a ConstraintLayout, or this cast throws ClassCastException after every
        // lookup has already succeeded.
        return new ActionButtonsBinding((ConstraintLayout) root, primaryButton, icon,
                barrier, secondaryButton, tertiaryButton);
    }

    public static ActionButtonsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false lets the inflater build layout params from parent
        // while the add is done explicitly below. parent may be null only when attachToParent is
        // false, because addView would otherwise throw NullPointerException.
        View root = inflater.inflate(LayoutRes.actionButtons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
