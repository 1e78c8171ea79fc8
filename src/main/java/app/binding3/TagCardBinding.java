/*
 * Wraps the tag_card layout: a ConstraintLayout root with a cover ImageView, a title TextView and
 * a LinearLayout of tags, all required. inflate builds the tree, optionally attaches it, and hands
 * it to bind. bind looks the three children up by ID in that order and returns the binding only if
 * every one is found. Otherwise it throws, naming the first one missing.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for its own layout. */
public final class TagCardBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final ImageView coverImage;
    @NonNull public final TextView titleText;
    @NonNull public final LinearLayout tagsLayout;

    private TagCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView coverImage, @NonNull TextView titleText, @NonNull LinearLayout tagsLayout) {
        this.rootView = rootView;
        this.coverImage = coverImage;
        this.titleText = titleText;
        this.tagsLayout = tagsLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TagCardBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand with a null parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TagCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates detached, so parent only resolves layout params. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.tag_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TagCardBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress, so a break leaves the missing view's ID here.
        int id;
        missingId: {
            id = R.id.coverImage;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.tagsLayout;
            // A view with this ID that is not a LinearLayout fails on assignment with
            // ClassCastException, not with the missing-view error.
            LinearLayout tagsLayout = ViewBindings.findChildViewById(rootView, id);
            if (tagsLayout == null) {
                break missingId;
            }
            // The root is cast only after all three children are found, so a missing child is
            // reported before a wrong root type.
            return new TagCardBinding((ConstraintLayout) rootView, coverImage, titleText, tagsLayout);
        }
        // getResourceName gives the readable ID name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
