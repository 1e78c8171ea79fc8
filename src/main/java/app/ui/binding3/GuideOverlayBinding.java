/*
 * Binds a ConstraintLayout root that holds a content area and a CommonGuideLayerView, exposing
 * both as fields. bind checks the content first, then the guide layer, and throws
 * NullPointerException with the resource name of the first one absent.
 */
package app.ui.binding3;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.CommonGuideLayerView;

import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a layout with content and a guide layer.
 */
public final class GuideOverlayBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final CommonGuideLayerView guideLayer;

    private GuideOverlayBinding(ConstraintLayout rootView, ConstraintLayout content,
            CommonGuideLayerView guideLayer) {
        this.rootView = rootView;
        this.content = content;
        this.guideLayer = guideLayer;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Both children are found among the root's descendants, and root must be a ConstraintLayout
     * for the final cast.
     */
    public static GuideOverlayBinding bind(View root) {
        ConstraintLayout content = ViewBindings.findChildViewById(root, WardrobeResIds.guideContent);
        if (content == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.guideContent));
        }
        // The guide layer's declared type is enforced at this assignment, so a view of a different
        // class under guideLayer throws ClassCastException before the null check.
        CommonGuideLayerView guideLayer =
                ViewBindings.findChildViewById(root, WardrobeResIds.guideLayer);
        if (guideLayer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.guideLayer));
        }
        return new GuideOverlayBinding((ConstraintLayout) root, content, guideLayer);
    }
}
