/*
 * Wraps a ConstraintLayout root and its left and right buttons in final fields once both are
 * found. The caller inflates the layout and then calls bind.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a layout with two buttons.
 */
public final class TwoButtonBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final Button leftButton;

    @NonNull
    public final Button rightButton;

    private TwoButtonBinding(ConstraintLayout rootView, Button leftButton, Button rightButton) {
        this.rootView = rootView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The left button is checked first, so it is the one reported when both are absent. Each
     * lookup searches only the root's descendants.
     */
    public static TwoButtonBinding bind(View root) {
        Button leftButton = ViewBindings.findChildViewById(root, WardrobeResIds.leftButton);
        if (leftButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.leftButton));
        }
        Button rightButton = ViewBindings.findChildViewById(root, WardrobeResIds.rightButton);
        if (rightButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.rightButton));
        }
        // root must be a ConstraintLayout, or the cast throws ClassCastException.
        return new TwoButtonBinding((ConstraintLayout) root, leftButton, rightButton);
    }
}
