/*
 * Pairs a TextView and an ImageView inside a LinearLayout row. inflate builds the row from
 * LayoutIds.iconText and hands it to bind, which rejects the row if either child is absent.
 */
package binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.LayoutIds;
import res.ViewIds;

public final class IconTextBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final ImageView iconImage;

    private IconTextBinding(LinearLayout root, TextView section_content, ImageView forward_icon_section) {
        this.rootView = root;
        this.titleText = section_content;
        this.iconImage = forward_icon_section;
    }

    public LinearLayout getRootView() {
        return this.rootView;
    }

    /**
     * ViewIds.text is checked before ViewIds.image, so with both missing the message names the
     * text id. The root must be a LinearLayout for the cast to pass.
     */
    public static IconTextBinding bind(View root) {
        int id = ViewIds.text;
        TextView section_content = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (section_content != null) {
            id = ViewIds.image;
            ImageView forward_icon_section = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (forward_icon_section != null) {
                return new IconTextBinding((LinearLayout) root, section_content, forward_icon_section);
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * The parent is passed to inflate only for layout parameters. The row is added by hand when
     * attachToParent is true, which then needs a non-null parent.
     */
    public static IconTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.iconText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
