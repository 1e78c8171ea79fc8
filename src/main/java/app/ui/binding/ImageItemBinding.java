/*
 * Binds a ConstraintLayout root to its one required ImageView child, looked up by
 * ViewIds.itemImage. The inflate overloads build the view from LayoutIds.imageItem and then go
 * through bind, so both entry points share one validation path.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import present.LayoutIds;
import present.ViewIds;

public final class ImageItemBinding {

    private final ConstraintLayout root;
    public final ImageView imageView;

    private ImageItemBinding(ConstraintLayout root, ImageView imageView) {
        this.root = root;
        this.imageView = imageView;
    }

    /**
     * Throws NullPointerException naming the resource when the image child is missing. The cast
     * fails with ClassCastException if the view is not a ConstraintLayout.
     */
    public static ImageItemBinding bind(View view) {
        int id;
        id = ViewIds.itemImage;
        ImageView imageView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (imageView == null) {
            String missingId = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ImageItemBinding((ConstraintLayout) view, imageView);
    }

    public static ImageItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ImageItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false here and adding the view manually still lets a non-null parent supply
        // layout params. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(LayoutIds.imageItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
