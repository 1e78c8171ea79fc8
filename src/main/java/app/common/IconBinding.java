/*
 * Binds a ConstraintLayout root that must contain an ImageView child with the footerIcon id, which
 * is kept as icon; the root itself is not stored.
 */
package app.common;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import commonres.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class IconBinding {
    public final ImageView icon;

    private IconBinding(ConstraintLayout constraintLayout, ImageView icon) {
        this.icon = icon;
    }

    public static IconBinding bind(View rootView) {
        int id;
        // A missing child breaks out of this labeled block to the throw below, and id still holds
        // the footerIcon id for the message.
        missingId: {
            id = ViewIds.footerIcon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here, even though
            // the icon was found.
            return new IconBinding((ConstraintLayout) rootView, icon);
        }
        throw new NullPointerException(
                "Missing required view with ID: "
                        + rootView.getResources().getResourceName(id));
    }
}
