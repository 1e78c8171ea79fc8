/*
 * Binds an existing view tree holding a rounded image, a body text, a linear content container, a
 * rounded constraint layout and a scroll view. No inflate method is offered, so callers obtain the
 * root elsewhere and pass it to bind. bind must find all five children and a ConstraintLayout root
 * before it returns. Only the container, image and text references are kept as fields, and there
 * is no getRoot.
 */
package app.binding3;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

public final class ImageTextScrollBinding {
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final RoundCornerImageView imageView;

    @NonNull
    public final TextView textView;

    /**
     * Also takes the root, the rounded layout and the scroll view, which bind requires to be
     * present even though no field holds them.
     */
    private ImageTextScrollBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout container,
            @NonNull RoundCornerImageView imageView, @NonNull RoundCornerConstraintLayout root,
            @NonNull TextView textView, @NonNull ScrollView scrollContent) {
        this.container = container;
        this.imageView = imageView;
        this.textView = textView;
    }

    @NonNull
    public static ImageTextScrollBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            // The container field is read from the content_layout id.
            LinearLayout container = ViewBindings.findChildViewById(rootView, ViewIds.content_layout);
            if (container == null) {
                id = ViewIds.content_layout;
                break missingId;
            }
            RoundCornerImageView imageView = ViewBindings.findChildViewById(rootView, ViewIds.round_image);
            if (imageView == null) {
                id = ViewIds.round_image;
                break missingId;
            }
            // This lookup only checks presence: a layout lacking round_layout still makes bind
            // throw, although the view is not exposed afterwards.
            RoundCornerConstraintLayout root = ViewBindings.findChildViewById(rootView, ViewIds.round_layout);
            if (root == null) {
                id = ViewIds.round_layout;
                break missingId;
            }
            // A view with body_text that is not a TextView passes the null check but fails the
            // typed assignment with ClassCastException.
            TextView textView = ViewBindings.findChildViewById(rootView, ViewIds.body_text);
            if (textView == null) {
                id = ViewIds.body_text;
                break missingId;
            }
            ScrollView scrollContent = ViewBindings.findChildViewById(rootView, ViewIds.scroll_view);
            if (scrollContent == null) {
                id = ViewIds.scroll_view;
                break missingId;
            }
            // The cast requires a ConstraintLayout root; any other root type throws
            // ClassCastException here, after all lookups have already succeeded.
            return new ImageTextScrollBinding((ConstraintLayout) rootView, container, imageView,
                    root, textView, scrollContent);
        }
        // The id left by the failed lookup is turned into its resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
