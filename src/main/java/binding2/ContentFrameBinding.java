/*
 * Wraps a ConstraintLayout root and its required rounded-corner content frame; bind is the only
 * way to build it.
 */
package binding2;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;

import res.ViewIds;

public final class ContentFrameBinding {
    public final ConstraintLayout rootView;
    public final RoundCornerFrameLayout contentFrame;

    private ContentFrameBinding(ConstraintLayout root, ConstraintLayout rootView_, RoundCornerFrameLayout contentFrame_) {
        this.rootView = rootView_;
        this.contentFrame = contentFrame_;
    }

    /**
     * The root itself becomes the public rootView field. If no child has ViewIds.contentFrame, the
     * NullPointerException names that id and no binding is made.
     */
    public static ContentFrameBinding bind(View root) {
        ConstraintLayout rootView = (ConstraintLayout) root;
        int id = ViewIds.contentFrame;
        RoundCornerFrameLayout contentFrame = (RoundCornerFrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (contentFrame != null) {
            return new ContentFrameBinding(rootView, rootView, contentFrame);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
