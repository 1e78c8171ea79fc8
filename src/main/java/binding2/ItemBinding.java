/*
 * Binds a list-item layout with a title, subtitle, image and action button under a
 * ConstraintLayout. inflate creates it from LayoutIds.item and passes the root to bind. All four
 * views are required, so a returned binding has no null fields.
 */
package binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import res.LayoutIds;
import res.ViewIds;

public final class ItemBinding {
    private final ConstraintLayout rootView;
    public final TextView titleText;
    public final TextView subtitleText;
    public final ImageView imageView;
    public final Button actionButton;

    /**
     * title is the view found under ViewIds.text; there is no separate title id.
     */
    private ItemBinding(ConstraintLayout root, TextView title, TextView subtitle, ImageView img_image, Button item_pay) {
        this.rootView = root;

        this.titleText = title;
        this.subtitleText = subtitle;
        this.imageView = img_image;
        this.actionButton = item_pay;
    }

    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    /**
     * The order is text, subtitle, image, itemButton, and id follows each step. If text and
     * subtitle exist but image does not, the exception names ViewIds.image.
     */
    public static ItemBinding bind(View root) {
        int id = ViewIds.text;
        TextView title = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (title != null) {
            id = ViewIds.subtitle;
            TextView subtitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (subtitle != null) {
                id = ViewIds.image;
                ImageView img_image = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (img_image != null) {
                    id = ViewIds.itemButton;
                    Button item_pay = (Button) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (item_pay != null) {
                        return new ItemBinding((ConstraintLayout) root, title, subtitle, img_image, item_pay);
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * The parent supplies layout parameters during inflation. When attachToParent is true the root
     * is added with addView, so parent must not be null then.
     */
    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
