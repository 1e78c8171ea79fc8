/*
 * Binds the tab section that DetailBinding.bind() locates, exposing its title TextView, its
 * LinearLayout container and its MultiTabView. There is no inflate(), and bind() requires all
 * three children under a ConstraintLayout root, throwing with the first missing id.
 */
package app.binding4;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.MultiTabView;

import res.R_id;

public final class TabBinding {
    public final LinearLayout container;
    private final ConstraintLayout rootView;
    public final TextView title;
    public final MultiTabView tabView;

    private TabBinding(ConstraintLayout constraintLayout, TextView textView, LinearLayout linearLayout, MultiTabView multiTabView) {
        this.rootView = constraintLayout;
        this.title = textView;
        this.container = linearLayout;
        this.tabView = multiTabView;
    }

    public static TabBinding bind(View view) {
        // Lookups run in the order title, container, tab view, and id tracks the current one for
        // the error message.
        int id = R_id.tab_title;
        TextView textView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            id = R_id.tab_container;
            LinearLayout linearLayout = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (linearLayout != null) {
                id = R_id.tab_view;
                MultiTabView multiTabView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                if (multiTabView != null) {
                    // The root is cast to ConstraintLayout only after all three lookups succeed.
                    return new TabBinding((ConstraintLayout) view, textView, linearLayout, multiTabView);
                }
            }
        }
        // getResourceName turns the int id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
