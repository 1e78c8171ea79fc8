/*
 * Binds a small layout of a title text, an icon and a count text. inflate adds the layout to a
 * required parent and binds that parent; bind checks the three children in order and throws with
 * the first missing id.
 */
package binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import app.constants.ItemLayoutIds;
import app.constants.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class TitleIconBinding {
    public final TextView titleText;

    public final ImageView iconImage;

    public final TextView countText;

    /**
     * root is not kept, so callers hold the bound view themselves.
     */
    private TitleIconBinding(View root, TextView titleText, ImageView iconImage, TextView countText) {
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.countText = countText;
    }

    // The layout is merged into the given parent, which is then used as the root for lookup.
    public static TitleIconBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(ItemLayoutIds.secondLayoutRes, parent);
        TitleIconBinding binding = bind(parent);
        return binding;
    }

    public static TitleIconBinding bind(View view) {
        int id;
        id = ViewIds.titleText;
        TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
        if (titleText != null) {
            id = ViewIds.titleIcon;
            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(view, id);
            if (iconImage != null) {
                // The count text uses the shared valueText id, the same id the grouped info layout
                // requires, so a missing count is reported as valueText.
                id = ViewIds.valueText;
                TextView countText = (TextView) ViewBindings.findChildViewById(view, id);
                if (countText != null) {
                    return new TitleIconBinding(view, titleText, iconImage, countText);
                }
            }
        }
        // With no title found, id stays at titleText and the message names it.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
