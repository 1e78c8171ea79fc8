/*
 * Binds a ConstraintLayout root from LayoutIds.imageLayout to its required ImageView with ID
 * ViewIds.layoutImage. Inflation and binding follow one path: inflate creates the view, optionally
 * adds it to the parent, then calls bind, which validates the child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import present.LayoutIds;
import present.ViewIds;

public final class ImageLayoutBinding {

    private final ConstraintLayout root;
    public final ImageView imageView;

    private ImageLayoutBinding(ConstraintLayout root, ImageView imageView) {
        this.root = root;
        this.imageView = imageView;
    }

    /**
     * A missing child raises NullPointerException carrying the resource name, and a root that is
     * not a ConstraintLayout fails the cast.
     */
    public static ImageLayoutBinding bind(View view) {
        int id;
        id = ViewIds.layoutImage;
        ImageView imageView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (imageView == null) {
            String missingId = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ImageLayoutBinding((ConstraintLayout) view, imageView);
    }

    public static ImageLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ImageLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching lets the parent supply layout params. The explicit addView
        // keeps attachment separate, so attachToParent with a null parent fails.
        View root = inflater.inflate(LayoutIds.imageLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
