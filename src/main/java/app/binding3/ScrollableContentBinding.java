/*
 * Binds a pre-inflated panel rooted in a RoundCornerConstraintLayout, holding a linear container,
 * a divider, an image and a MaxHeightScrollView. bind checks for five children, namely container,
 * divider, image, text and scroll_content, then casts the root. All five must exist even though
 * the text view is held in no field. No getRoot or inflate is offered.
 */
package app.binding3;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import app.resources.ViewIds;

import com.netease.android.cloudgame.commonui.view.MaxHeightScrollView;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

public final class ScrollableContentBinding {
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final View divider;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final MaxHeightScrollView scrollContent;

    /**
     * Takes the root and the text view so that bind's cast and lookups are complete; only four of
     * the six arguments are stored.
     */
    private ScrollableContentBinding(@NonNull RoundCornerConstraintLayout rootView,
            @NonNull LinearLayout container, @NonNull View divider, @NonNull ImageView imageView,
            @NonNull TextView textView, @NonNull MaxHeightScrollView scrollContent) {
        this.container = container;
        this.divider = divider;
        this.imageView = imageView;
        this.scrollContent = scrollContent;
    }

    @NonNull
    public static ScrollableContentBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            LinearLayout container = ViewBindings.findChildViewById(rootView, ViewIds.container);
            if (container == null) {
                id = ViewIds.container;
                break missingId;
            }
            // The divider is located as a plain View, so any view type carrying this id satisfies
            // the check.
            View divider = ViewBindings.findChildViewById(rootView, ViewIds.divider);
            if (divider == null) {
                id = ViewIds.divider;
                break missingId;
            }
            ImageView imageView = ViewBindings.findChildViewById(rootView, ViewIds.image);
            if (imageView == null) {
                id = ViewIds.image;
                break missingId;
            }
            // The text child must be a TextView; a different type with this id fails the typed
            // assignment with ClassCastException instead of producing the missing-view message.
            TextView textView = ViewBindings.findChildViewById(rootView, ViewIds.text);
            if (textView == null) {
                id = ViewIds.text;
                break missingId;
            }
            // scroll_content must be a MaxHeightScrollView; a plain ScrollView with that id would
            // likewise fail with ClassCastException.
            MaxHeightScrollView scrollContent = ViewBindings.findChildViewById(rootView, ViewIds.scroll_content);
            if (scrollContent == null) {
                id = ViewIds.scroll_content;
                break missingId;
            }
            // The root cast throws ClassCastException unless it is a RoundCornerConstraintLayout.
            return new ScrollableContentBinding((RoundCornerConstraintLayout) rootView, container,
                    divider, imageView, textView, scrollContent);
        }
        // The exception message names the id that the failed lookup left behind.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
