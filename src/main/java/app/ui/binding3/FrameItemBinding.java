/*
 * Gives typed access to a framed item layout whose root is a RoundCornerFrameLayout. bind looks up
 * six required children in order: the frame container, caption, thumbnail, subtitle, badge layout
 * and badge text. No inflate method exists here, so an enclosing binding calls bind on a view it
 * has already found. For example, ContentPanelBinding passes in the view it found under
 * extraSection.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;

import app.wardrobe2.WardrobeResIds;

public final class FrameItemBinding {

    public final FrameLayout frameContainer;

    public final TextView captionText;

    public final ImageView thumbImage;

    public final TextView subtitleText;

    public final ConstraintLayout badgeLayout;

    public final TextView badgeText;

    /**
     * The root is accepted only so that bind's cast checks its type; the binding keeps the six
     * child views.
     */
    private FrameItemBinding(RoundCornerFrameLayout roundCornerFrameLayout, FrameLayout frameLayout,
                             TextView textView, ImageView imageView, TextView textView2,
                             ConstraintLayout constraintLayout, TextView textView3) {
        this.frameContainer = frameLayout;
        this.captionText = textView;
        this.thumbImage = imageView;
        this.subtitleText = textView2;
        this.badgeLayout = constraintLayout;
        this.badgeText = textView3;
    }

    /**
     * The steps are chained: each lookup runs only if the previous one succeeded, and id is
     * overwritten just before each lookup. If the caption is present but the thumbnail is missing,
     * the message names WardrobeResIds.thumbImage. The later ids are never examined in that case.
     */
    public static FrameItemBinding bind(View view) {
        int id;
        missingId:
        {
            id = WardrobeResIds.frameContainer;
            FrameLayout frameLayout = ViewBindings.findChildViewById(view, id);
            if (frameLayout != null) {
                id = WardrobeResIds.captionText;
                TextView textView = ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    id = WardrobeResIds.thumbImage;
                    ImageView imageView = ViewBindings.findChildViewById(view, id);
                    if (imageView != null) {
                        id = WardrobeResIds.subtitleText;
                        TextView textView2 = ViewBindings.findChildViewById(view, id);
                        if (textView2 != null) {
                            id = WardrobeResIds.badgeLayout;
                            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, id);
                            if (constraintLayout != null) {
                                id = WardrobeResIds.badgeText;
                                TextView textView3 = ViewBindings.findChildViewById(view, id);
                                if (textView3 != null) {
                                    // The cast throws ClassCastException if the bound view is not
                                    // a RoundCornerFrameLayout, even when every child was found.
                                    return new FrameItemBinding((RoundCornerFrameLayout) view, frameLayout, textView, imageView,
                                            textView2, constraintLayout, textView3);
                                }
                                break missingId;
                            }
                        }
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
