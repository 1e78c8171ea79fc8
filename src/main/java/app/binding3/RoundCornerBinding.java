/*
 * Gives typed access to a card layout rooted in a RoundCornerConstraintLayout with a title, a
 * content text and an image. The one-argument inflate delegates with no parent and no attachment.
 * The three-argument inflate loads the layout detached, attaches it when asked, and calls bind.
 * bind looks up the three children and either builds the binding or throws naming the first
 * missing id.
 */
package app.binding3;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

public final class RoundCornerBinding {
    @NonNull
    private final RoundCornerConstraintLayout rootView;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView titleText;

    /**
     * Parameters arrive in bind's lookup order: content text, image, then title.
     */
    private RoundCornerBinding(@NonNull RoundCornerConstraintLayout rootView,
            @NonNull TextView contentText, @NonNull ImageView imageView,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.contentText = contentText;
        this.imageView = imageView;
        this.titleText = titleText;
    }

    @NonNull
    public RoundCornerConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RoundCornerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RoundCornerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so bind receives the card root rather than the parent.
        View root = inflater.inflate(LayoutRes.round_corner_item, parent, false);
        // parent must be non-null whenever attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @SuppressLint("ResourceType")
    @NonNull
    public static RoundCornerBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            TextView contentText = ViewBindings.findChildViewById(rootView, ViewIds.content_text);
            if (contentText == null) {
                id = ViewIds.content_text;
                break missingId;
            }
            // The icon id is shared with other layouts, but the search covers only descendants of
            // this root.
            ImageView imageView = ViewBindings.findChildViewById(rootView, ViewIds.icon);
            if (imageView == null) {
                id = ViewIds.icon;
                break missingId;
            }
            TextView titleText = ViewBindings.findChildViewById(rootView, ViewIds.title_text);
            if (titleText == null) {
                id = ViewIds.title_text;
                break missingId;
            }
            // The cast throws ClassCastException unless the root is a RoundCornerConstraintLayout.
            return new RoundCornerBinding((RoundCornerConstraintLayout) rootView, contentText,
                    imageView, titleText);
        }
        // The id left by the failed lookup becomes a resource name in the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
