/*
 * Wraps a FrameLayout holding one required RoundCornerImageView. inflate builds the view without
 * attaching it, attaches it on request, and passes it to bind. bind finds the image first and
 * casts the root to FrameLayout second.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

import androidx.viewbinding.ViewBindings;

public final class RoundImageFrameBinding {
    private final FrameLayout rootFrame;

    public final RoundCornerImageView imageView;

    private RoundImageFrameBinding(FrameLayout root, RoundCornerImageView imageView) {
        this.rootFrame = root;
        this.imageView = imageView;
    }

    public FrameLayout getRoot() {
        return rootFrame;
    }

    public static RoundImageFrameBinding bind(View view) {
        int id = LiveGameResIds.roundImage;
        RoundCornerImageView imageView = ViewBindings.findChildViewById(view, id);
        if (imageView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The cast runs after the image lookup. A root that is not a FrameLayout therefore fails
        // with ClassCastException rather than the missing-view message.
        FrameLayout rootFrame = (FrameLayout) view;

        return new RoundImageFrameBinding(rootFrame, imageView);
    }

    public static RoundImageFrameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params, and addView attaches afterwards.
        // attachToParent true requires a non-null parent.
        View view = inflater.inflate(LiveGameLayouts.roundImageFrame, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
