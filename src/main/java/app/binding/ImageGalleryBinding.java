/*
 * Wraps the image_gallery layout, whose root must be a ConstraintLayout, together with its one
 * required RecyclerView. Either inflate overload inflates the layout and hands the result to bind.
 * bind looks up the list by id and throws a NullPointerException naming the resource if the list
 * is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for its own layout. */
public final class ImageGalleryBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final RecyclerView tipsView;

    private ImageGalleryBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView tipsView) {
        this.rootView = rootView;
        this.tipsView = tipsView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is attached nowhere and gets no parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The view is always inflated detached and added afterwards, so parent must be non-null
        // whenever attachToParent is true.
        View root = inflater.inflate(R.layout.image_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageGalleryBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets a failed lookup break out while id still holds the missing view's
        // id.
        missingId: {
            id = R.id.tipsView;
            RecyclerView tipsView = ViewBindings.findChildViewById(rootView, id);
            if (tipsView == null) {
                break missingId;
            }
            return new ImageGalleryBinding((ConstraintLayout) rootView, tipsView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
