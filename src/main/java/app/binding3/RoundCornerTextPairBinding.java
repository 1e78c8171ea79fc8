/*
 * Binds an already inflated card whose root is a RoundCornerConstraintLayout, exposing two text
 * views. bind requires an image_text text view, a label_text text view and an image_view image
 * under the root. The image is checked but kept in no field, and the root is returned by getRoot.
 */
package app.binding3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import app.resources.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

public final class RoundCornerTextPairBinding {
    @NonNull
    private final RoundCornerConstraintLayout rootView;

    @NonNull
    public final TextView imageText;

    @NonNull
    public final TextView titleText;

    /**
     * The imageView argument lets bind demand the image; it is not stored after construction.
     */
    private RoundCornerTextPairBinding(@NonNull RoundCornerConstraintLayout rootView,
            @NonNull TextView imageText, @NonNull ImageView imageView,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.imageText = imageText;
        this.titleText = titleText;
    }

    @NonNull
    public RoundCornerConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RoundCornerTextPairBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            // Missing image_text stops the search at once, so the message names it even if the
            // other two are absent too.
            TextView imageText = ViewBindings.findChildViewById(rootView, ViewIds.image_text);
            if (imageText == null) {
                id = ViewIds.image_text;
                break missingId;
            }
            // titleText is read from the label_text id.
            TextView titleText = ViewBindings.findChildViewById(rootView, ViewIds.label_text);
            if (titleText == null) {
                id = ViewIds.label_text;
                break missingId;
            }
            ImageView imageView = ViewBindings.findChildViewById(rootView, ViewIds.image_view);
            if (imageView == null) {
                id = ViewIds.image_view;
                break missingId;
            }
            // The root cast throws ClassCastException unless it is a RoundCornerConstraintLayout.
            return new RoundCornerTextPairBinding((RoundCornerConstraintLayout) rootView, imageText,
                    imageView, titleText);
        }
        // Converts the failed id into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
