/*
 * Binds an item layout made of a title, an icon, subtitle and value texts, a ConstraintLayout
 * Group, and left and right icons. inflate places that layout straight into the given parent and
 * then binds the parent, so the lookups search the parent's descendants. bind can also be called
 * on any view that already contains these children. Binding succeeds only when all seven are
 * found, and the first absent one is named in a NullPointerException.
 */
package binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import java.util.Objects;

import app.constants.ItemLayoutIds;
import app.constants.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class GroupedInfoBinding {
    public final TextView titleText;

    public final ImageView iconImage;

    public final Group contentGroup;

    public final TextView subtitleText;

    public final ImageView leftIcon;

    public final ImageView rightIcon;

    public final TextView valueText;

    /**
     * root is accepted but not stored and there is no getRoot, so callers keep their own reference
     * to the view they bound.
     */
    private GroupedInfoBinding(View root, TextView titleText, ImageView iconImage, TextView subtitleText, TextView valueText, Group contentGroup, ImageView leftIcon, ImageView rightIcon) {
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.contentGroup = contentGroup;
        this.subtitleText = subtitleText;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.valueText = valueText;
    }

    /**
     * The two-argument inflate attaches to parent; requireNonNull makes a null parent fail at once
     * with the message "parent", since bind needs a real container.
     */
    public static GroupedInfoBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(ItemLayoutIds.thirdLayoutRes, parent);
        GroupedInfoBinding binder = bind(parent);
        return binder;
    }

    public static GroupedInfoBinding bind(View view) {
        int id;
        // titleText and valueText use the same ids as the title-and-icon layout, so binding a
        // container that holds only that layout gets past the title and fails at infoIcon.
        id = ViewIds.titleText;
        TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);

        if (titleText != null) {
            id = ViewIds.infoIcon;
            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(view, id);

            if (iconImage != null) {
                id = ViewIds.infoSubtitle;
                TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);

                if (subtitleText != null) {
                    id = ViewIds.valueText;
                    TextView valueText = (TextView) ViewBindings.findChildViewById(view, id);

                    if (valueText != null) {
                        id = ViewIds.contentGroup;
                        // A Group is a ConstraintLayout helper that sets the visibility of the
                        // views it references; it must still appear under the searched view like
                        // the others.
                        Group contentGroup = (Group) ViewBindings.findChildViewById(view, id);

                        if (contentGroup != null) {
                            id = ViewIds.leftIcon;
                            ImageView leftIcon = (ImageView) ViewBindings.findChildViewById(view, id);

                            if (leftIcon != null) {
                                id = ViewIds.rightIcon;
                                ImageView rightImage = (ImageView) ViewBindings.findChildViewById(view, id);

                                if (rightImage != null) {
                                    return new GroupedInfoBinding(view, titleText, iconImage,
                                            subtitleText, valueText, contentGroup, leftIcon, rightImage);
                                }
                            }
                        }
                    }
                }
            }
        }

        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
