/*
 * Binds an already inflated layout whose root is a ConstraintLayout to typed references for its
 * icon image and label text. bind is the only entry point. RecyclerPageBinding also calls it for a
 * nested item, so an item layout lacking either child makes that enclosing bind fail too.
 */
package app.binding3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources.ViewIds;

public final class ImageTextBinding {
    @NonNull public final TextView labelText;

    @NonNull public final ImageView iconImage;

    @NonNull private final ConstraintLayout rootView;

    private ImageTextBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage,
            @NonNull TextView labelText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageTextBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so when one fails it still holds the id of the
        // first missing child for the error message.
        int id = ViewIds.image_text_icon;
        ImageView iconImage = ViewBindings.findChildViewById(view, id);
        if (iconImage != null) {
            id = ViewIds.image_text_label;
            TextView labelText = ViewBindings.findChildViewById(view, id);
            if (labelText != null) {
                return new ImageTextBinding((ConstraintLayout) view, iconImage, labelText);
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
