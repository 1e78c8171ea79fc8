/*
 * Wraps the broadcast_feed_header layout. inflate builds the view tree detached and adds it to the
 * parent only on request. bind then looks up the overlay child and wraps it in its own binding,
 * throwing at once when that child is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import app.binding2.PlayerOverlayBinding;
import com.netease.android.cloudpc.R;

/** View binding of the feed detail's header: the feed's overlay (author card, text, images) in a frame. */
public final class BroadcastFeedHeaderBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final PlayerOverlayBinding overlay;

    private BroadcastFeedHeaderBinding(@NonNull FrameLayout rootView, @NonNull PlayerOverlayBinding overlay) {
        this.rootView = rootView;
        this.overlay = overlay;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BroadcastFeedHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false still gives the root the parent's layout params but returns
        // the root itself, which is what bind expects.
        View root = inflater.inflate(R.layout.broadcast_feed_header, parent, false);
        if (attachToParent) {
            // attachToParent true requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BroadcastFeedHeaderBinding bind(@NonNull View rootView) {
        int id = R.id.overlay;
        View overlay = ViewBindings.findChildViewById(rootView, id);
        if (overlay == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new BroadcastFeedHeaderBinding((FrameLayout) rootView, PlayerOverlayBinding.bind(overlay));
    }
}
