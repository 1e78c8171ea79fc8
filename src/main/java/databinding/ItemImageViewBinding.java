/*
 * Binds the item_image_view layout, whose views are added straight into a caller's container: an
 * ImageView and a SubsamplingScaleImageView. inflate puts the layout's views into parent and then
 * binds parent itself, so getRoot returns the caller's container rather than a view of this
 * layout. bind throws naming the first of the two ids it cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.netease.android.cloudpc.R;
import java.util.Objects;

/** View binding for a layout inflated into the given parent. */
public final class ItemImageViewBinding {
    @NonNull private final View rootView;
    @NonNull public final ImageView imageView;
    @NonNull public final SubsamplingScaleImageView scaleImageView;

    private ItemImageViewBinding(@NonNull View rootView, @NonNull ImageView imageView, @NonNull SubsamplingScaleImageView scaleImageView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.scaleImageView = scaleImageView;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemImageViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // A null parent fails here with the message "parent" before anything is inflated.
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate attaches to parent. Its return value is not kept because the
        // children are looked up under parent instead.
        inflater.inflate(R.layout.item_image_view, parent);
        return bind(parent);
    }

    @NonNull
    public static ItemImageViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }
            id = R.id.scaleImageView;
            SubsamplingScaleImageView scaleImageView = ViewBindings.findChildViewById(rootView, id);
            if (scaleImageView == null) {
                break missingId;
            }
            return new ItemImageViewBinding(rootView, imageView, scaleImageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
