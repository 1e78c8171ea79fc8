/*
 * Binds the tags section that DetailBinding.bind() locates, exposing its icon ImageView and the
 * FlowLayout that holds the tags. bind() needs the icon, the title and the tag layout, in that
 * order, under a ConstraintLayout root, and throws naming the first id that is missing.
 */
package app.binding4;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.FlowLayout;

import res.R_id;

public final class TagsBinding {
    public final ImageView icon;
    private final ConstraintLayout rootView;
    public final FlowLayout tagLayout;

    private TagsBinding(ConstraintLayout constraintLayout, ImageView imageView, TextView textView, FlowLayout flowLayout) {
        this.rootView = constraintLayout;
        this.icon = imageView;
        this.tagLayout = flowLayout;
    }

    public static TagsBinding bind(View view) {
        // id is reassigned before each lookup, so the thrown message names the view that was not
        // found.
        int id = R_id.tags_icon;
        ImageView imageView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R_id.tags_title;
            TextView textView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = R_id.tag_layout;
                FlowLayout flowLayout = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                if (flowLayout != null) {
                    // The root cast happens only after all three lookups succeed.
                    return new TagsBinding((ConstraintLayout) view, imageView, textView, flowLayout);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
