/*
 * Inflates and binds a panel with a rounded constraint layout root, a RecyclerView and a title.
 * Both inflate overloads create the view from one fixed layout and hand it to bind. bind checks
 * three required children and either returns the binding or throws NullPointerException naming the
 * first child it could not find.
 */
package app.binding.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.panel.LayoutIds;
import app.ids.panel.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

public final class RecyclerPanelBinding {
    private final RoundCornerConstraintLayout root;

    public final RecyclerView recyclerView;

    public final TextView titleView;

    private RecyclerPanelBinding(RoundCornerConstraintLayout root, RecyclerView recyclerView, TextView titleView, TextView footerView) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.titleView = titleView;
    }

    public RoundCornerConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Lookups run recycler, title, then footer, and the footer must be present for bind to
     * succeed. As in the other bindings, id always holds the id of the view being looked up, so
     * the message names the first missing one.
     */
    public static RecyclerPanelBinding bind(View rootView) {
        int id = ViewIds.recyclerViewId;
        RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (recyclerView != null) {
            id = ViewIds.panelTitleId;
            TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                id = ViewIds.footerId;
                TextView footerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (footerView != null) {
                    return new RecyclerPanelBinding((RoundCornerConstraintLayout)rootView, recyclerView, titleView, footerView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and without attaching. No parent layout params are generated, and
     * the caller must add the returned root to a view itself.
     */
    public static RecyclerPanelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, viewGroup must be non-null, because addView is called on it
     * directly.
     */
    public static RecyclerPanelBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed but the view is not attached, so bind sees the inflated root. It is
        // added to the parent only when attachToParent is true.
        View view = layoutInflater.inflate(LayoutIds.recyclerPanel, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }
}
