/*
 * Holds typed references to the buttons, texts, rows and tab strip of a panel whose root is a
 * ConstraintLayout. The static bind method walks ten child lookups in a fixed order and builds the
 * binding only when every one is found. Otherwise it throws, naming the first missing id. getRoot
 * returns the same view that was passed to bind.
 */
package app.binding.panel;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.panel.ViewIds;

public final class ConstraintPanelBinding {
    /**
     * The view passed to bind, kept so getRoot can return it without another lookup.
     */
    private final ConstraintLayout root;

    public final Button confirmButton;
    public final Button cancelButton;
    public final TextView titleView;
    public final TextView messageView;
    public final LinearLayout actionRow;
    public final HorizontalScrollView tabScroll;
    public final LinearLayout tabRow;
    public final TextView hintView;
    public final TextView footerView;

    private ConstraintPanelBinding(ConstraintLayout root, Button confirmButton, Button cancelButton, TextView titleView, TextView messageView, LinearLayout actionRow, HorizontalScrollView tabScroll, LinearLayout tabRow, FrameLayout frameLayout, TextView hintView, TextView footerView) {
        this.root = root;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
        this.titleView = titleView;
        this.messageView = messageView;
        this.actionRow = actionRow;
        this.tabScroll = tabScroll;
        this.tabRow = tabRow;
        this.hintView = hintView;
        this.footerView = footerView;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Each lookup first stores its id in id, so the shared throw below reports whichever view
     * failed first. For example, if everything up to tabRow is found but the frame is missing, id
     * equals ViewIds.frameId and the message names that resource. Lookups run in the order of the
     * nested ifs, and a later view is never searched once an earlier one is missing.
     */
    public static ConstraintPanelBinding bind(View rootView) {
        int id = ViewIds.confirmButtonId;
        Button confirmButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (confirmButton != null) {
            id = ViewIds.cancelButtonId;
            Button cancelButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (cancelButton != null) {
                id = ViewIds.titleId;
                TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (titleView != null) {
                    id = ViewIds.messageId;
                    TextView messageView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (messageView != null) {
                        id = ViewIds.actionRowId;
                        LinearLayout actionRow = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (actionRow != null) {
                            id = ViewIds.tabScrollId;
                            HorizontalScrollView tabScroll = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                            if (tabScroll != null) {
                                id = ViewIds.tabRowId;
                                LinearLayout tabRow = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                if (tabRow != null) {
                                    id = ViewIds.frameId;
                                    FrameLayout frameLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                    if (frameLayout != null) {
                                        id = ViewIds.hintId;
                                        TextView hintView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                        if (hintView != null) {
                                            id = ViewIds.footerId;
                                            TextView footerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                            if (footerView != null) {
                                                // The root is cast only here, after all ten children
                                                // are found. A root of another type therefore fails
                                                // with ClassCastException rather than the
                                                // missing-view error.
                                                return new ConstraintPanelBinding((ConstraintLayout) rootView, confirmButton, cancelButton, titleView, messageView, actionRow, tabScroll, tabRow, frameLayout, hintView, footerView);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null. The message appends the resource name of id,
        // resolved through the root's resources; getResourceName itself throws if the id has no
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
