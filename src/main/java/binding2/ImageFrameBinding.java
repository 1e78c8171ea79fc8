/*
 * Binds a FrameLayout that must hold an ImageView with id ViewIds.image. inflate builds it from
 * LayoutIds.imageFrame and calls bind.
 */
package binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import res.LayoutIds;
import res.ViewIds;

public final class ImageFrameBinding {
    private final FrameLayout rootView;
    public final ImageView imageView;

    private ImageFrameBinding(FrameLayout root, ImageView img_image) {
        this.rootView = root;
        this.imageView = img_image;
    }

    public FrameLayout getRootView() {
        return this.rootView;
    }

    /**
     * Throws a NullPointerException naming ViewIds.image if that child is absent, and fails the
     * cast if the root is not a FrameLayout.
     */
    public static ImageFrameBinding bind(View root) {
        int id = ViewIds.image;
        ImageView img_image = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (img_image != null) {
            return new ImageFrameBinding((FrameLayout) root, img_image);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Attaching is done with addView after inflation, so parent must be non-null when
     * attachToParent is true.
     */
    public static ImageFrameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.imageFrame, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
