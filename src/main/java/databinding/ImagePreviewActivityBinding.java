/*
 * Binds the image_preview_activity layout, a FrameLayout holding a ViewPager. Its single inflate
 * creates the tree with no parent and looks the pager up directly, without a bind method. It
 * throws a NullPointerException naming the pager id when the pager is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.netease.android.cloudpc.R;

/** View binding for the image preview screen (layout image_preview_activity). */
public final class ImagePreviewActivityBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final ViewPager viewPager;

    private ImagePreviewActivityBinding(@NonNull FrameLayout rootView, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.viewPager = viewPager;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImagePreviewActivityBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.image_preview_activity, null, false);
        ViewPager viewPager = ViewBindings.findChildViewById(root, R.id.viewPager);
        if (viewPager == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.viewPager));
        }
        // The cast fails with ClassCastException if the layout's root is not a FrameLayout.
        return new ImagePreviewActivityBinding((FrameLayout) root, viewPager);
    }
}
