/*
 * Binds a card-like layout rooted at a RoundCornerConstraintLayout and exposes its title, action
 * button, image, close button and message. inflate creates the root detached, optionally attaches
 * it, and passes it to bind. bind resolves seven views in a fixed order and fails on the first
 * missing one. The divider view and the message barrier are required for binding but are not kept
 * in fields.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

/**
 * Instances come only from bind, since the constructor is private.
 */
public final class RoundCornerActionBinding {
    private final RoundCornerConstraintLayout root;

    public final TextView title;

    public final RoundCornerButton actionButton;

    public final RoundCornerImageView image;

    public final Button closeButton;

    public final TextView message;

    private RoundCornerActionBinding(RoundCornerConstraintLayout root, TextView title,
            @NonNull View v, RoundCornerButton actionButton, RoundCornerImageView image,
            Button closeButton, TextView message, Barrier messageBottom) {
        this.root = root;
        this.title = title;
        this.actionButton = actionButton;
        this.image = image;
        this.closeButton = closeButton;
        this.message = message;
    }

    /**
     * Returns the bound root, already cast to RoundCornerConstraintLayout.
     */
    @NonNull
    public RoundCornerConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static RoundCornerActionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false defers attachment, so parent is used only for layout parameters. It must
        // be non-null when attachToParent is true.
        View root = inflater.inflate(LayoutIds.roundCornerAction, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RoundCornerActionBinding bind(@NonNull View rootView) {
        // The order is title, divider, actionButton, image, closeButton, message, messageBarrier.
        // For example, if the image is missing, id still equals ViewIds.image and the message
        // names it. The close button, message and barrier are then never looked up.
        int id;
        id = ViewIds.title;
        TextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (title != null) {
            id = ViewIds.divider;
            View v = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (v != null) {
                id = ViewIds.actionButton;
                RoundCornerButton actionButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (actionButton != null) {
                    id = ViewIds.image;
                    RoundCornerImageView image = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (image != null) {
                        id = ViewIds.closeButton;
                        Button closeButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (closeButton != null) {
                            id = ViewIds.message;
                            TextView message = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                            if (message != null) {
                                id = ViewIds.messageBarrier;
                                Barrier messageBottom = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                if (messageBottom != null) {
                                    // The cast to RoundCornerConstraintLayout is checked only
                                    // after all seven views are found. A root of another type
                                    // therefore throws ClassCastException instead of the
                                    // missing-view error.
                                    return new RoundCornerActionBinding((RoundCornerConstraintLayout) rootView, title, v, actionButton, image, closeButton, message, messageBottom);
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
