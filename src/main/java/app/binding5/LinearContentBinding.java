/*
 * Binds an existing view tree rooted at a LinearLayout, with a title, a content area, a frame
 * container and an included footer. The footer's own views are resolved by
 * RoundCornerCard2Binding. Only bind is offered, so the caller must inflate the layout first. A
 * vertical Guideline must be present for binding to succeed, though no field exposes it.
 */
package app.binding5;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;

import app.ids.ViewIds;

public final class LinearContentBinding {
    private final LinearLayout root;

    public final TextView titleText;

    public final LinearLayout contentLayout;

    public final FrameLayout frameContainer;

    /**
     * Nested binding for the included footer, built from the view found under ViewIds.footer.
     */
    public final RoundCornerCard2Binding footer;

    private LinearContentBinding(LinearLayout root, TextView titleText,
            LinearLayout contentLayout, Guideline vertGuide0, FrameLayout frameContainer,
            RoundCornerCard2Binding footer) {
        this.root = root;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.frameContainer = frameContainer;
        this.footer = footer;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LinearContentBinding bind(@NonNull View rootView) {
        // Lookups stop at the first absent view and report that view by name; the footer is only
        // bound once every earlier view is found.
        int id;
        id = ViewIds.dialogTitle;
        TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = ViewIds.contentLayout;
            LinearLayout contentLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
                id = ViewIds.verticalGuide;
                Guideline vertGuide0 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (vertGuide0 != null) {
                    id = ViewIds.frameContainer;
                    FrameLayout frameContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (frameContainer != null) {
                        id = ViewIds.footer;
                        View footer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (footer != null) {
                            // The footer's own checks run inside RoundCornerCard2Binding.bind,
                            // after all the outer views are found. Any exception it throws
                            // propagates unchanged out of this method.
                            RoundCornerCard2Binding footerBinding = RoundCornerCard2Binding.bind(footer);
                            // Casting rootView to LinearLayout is the last step, so a root of
                            // another type throws ClassCastException only after all lookups
                            // succeed.
                            return new LinearContentBinding((LinearLayout) rootView, titleText, contentLayout, vertGuide0, frameContainer, footerBinding);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
