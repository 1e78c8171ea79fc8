/*
 * Binds a ConstraintLayout root to positive, negative and neutral buttons, exposing each as a
 * field. Callers pass an already-inflated root to bind, which fails with NullPointerException on
 * the first button it cannot find.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a layout with three buttons.
 */
public final class ThreeButtonBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final Button positiveButton;

    @NonNull
    public final Button negativeButton;

    @NonNull
    public final Button neutralButton;

    private ThreeButtonBinding(ConstraintLayout rootView, Button positiveButton,
            Button negativeButton, Button neutralButton) {
        this.rootView = rootView;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.neutralButton = neutralButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Checks run positive, negative, neutral. A layout missing both the negative and neutral
     * buttons reports only the negative ID, and each lookup searches only the root's descendants.
     */
    public static ThreeButtonBinding bind(View root) {
        Button positiveButton = ViewBindings.findChildViewById(root, WardrobeResIds.positiveButton);
        if (positiveButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.positiveButton));
        }
        Button negativeButton = ViewBindings.findChildViewById(root, WardrobeResIds.negativeButton);
        if (negativeButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.negativeButton));
        }
        // WardrobeResIds.neutralButton is also what ActionButtonsBinding binds as its secondary
        // button, so changing this ID in layouts affects both.
        Button neutralButton = ViewBindings.findChildViewById(root, WardrobeResIds.neutralButton);
        if (neutralButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.neutralButton));
        }
        // The cast needs root to be a ConstraintLayout and otherwise throws ClassCastException.
        return new ThreeButtonBinding((ConstraintLayout) root, positiveButton, negativeButton,
                neutralButton);
    }
}
