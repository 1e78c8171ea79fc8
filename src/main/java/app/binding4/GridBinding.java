/*
 * Binds an already-inflated grid section, which DetailBinding.bind() locates, and exposes its
 * AutoColumnGridLayout. There is no inflate(), so it only wraps an existing view.
 */
package app.binding4;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.netease.android.cloudgame.commonui.view.AutoColumnGridLayout;

import res.R_id;

public final class GridBinding {
    public final AutoColumnGridLayout gridLayout;
    private final ConstraintLayout rootView;

    private GridBinding(ConstraintLayout constraintLayout, AutoColumnGridLayout autoColumnGridLayout, NestedScrollView nestedScrollView, TextView textView) {
        this.rootView = constraintLayout;
        this.gridLayout = autoColumnGridLayout;
    }

    public static GridBinding bind(View view) {
        // Lookups run in the order grid layout, scroll view, title, and the NullPointerException
        // names the first one that is missing.
        int id = R_id.grid_layout;
        AutoColumnGridLayout autoColumnGridLayout = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (autoColumnGridLayout != null) {
            id = R_id.grid_scroll_view;
            NestedScrollView nestedScrollView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (nestedScrollView != null) {
                id = R_id.grid_title;
                TextView textView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    // The root is cast to ConstraintLayout only after all three lookups succeed.
                    return new GridBinding((ConstraintLayout) view, autoColumnGridLayout, nestedScrollView, textView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
