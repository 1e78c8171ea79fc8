/*
 * Gives typed access to a small info layout with a ConstraintLayout root. bind requires two
 * ImageViews and two TextViews under the info ids. The binding exposes the two images and its
 * root.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.WardrobeResIds;

public final class ImagePairBinding {

    public final ImageView leftIcon;

    public final ImageView rightIcon;

    private final ConstraintLayout rootView;

    /**
     * Receives all four views in lookup order, and the two images come from the first and third
     * lookups.
     */
    private ImagePairBinding(ConstraintLayout rootView, ImageView imageView, TextView textView, ImageView imageView2,
                             TextView textView2) {
        this.rootView = rootView;
        this.leftIcon = imageView;
        this.rightIcon = imageView2;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The type at each lookup is fixed by the variable it is assigned to. If the view under
     * infoDetail is not an ImageView, the assignment throws ClassCastException rather than
     * reaching the missing-view exception. InfoRowBinding expects a TextView under the same id, so
     * each binding suits only its own layout.
     */
    public static ImagePairBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = WardrobeResIds.infoIcon;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView != null) {
                id = WardrobeResIds.infoTitle;
                TextView textView = ViewBindings.findChildViewById(rootView, id);
                if (textView != null) {
                    id = WardrobeResIds.infoDetail;
                    ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
                    if (imageView2 != null) {
                        id = WardrobeResIds.infoLabel;
                        TextView textView2 = ViewBindings.findChildViewById(rootView, id);
                        if (textView2 != null) {
                            return new ImagePairBinding((ConstraintLayout) rootView, imageView, textView, imageView2, textView2);
                        }
                        break missingId;
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
