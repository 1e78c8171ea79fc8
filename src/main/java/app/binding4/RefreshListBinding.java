/*
 * Inflates R_layout.refresh_list, or binds a tree already built from it, and exposes a
 * RefreshLoadLayout, a RecyclerView and a nested MultiPanelBinding. inflate() creates the root and
 * passes it to bind(). bind() looks up the refresh layout, the recycler view and the multi-panel
 * view in that order, and throws NullPointerException naming the first id that is missing.
 */
package app.binding4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MultiPanelBinding;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;

import res.R_id;
import res.R_layout;

public final class RefreshListBinding {
    /**
     * Built by MultiPanelBinding.bind() on the child found with R_id.multi_panel.
     */
    public final MultiPanelBinding contentBinding;
    private final ConstraintLayout rootView;
    public final RefreshLoadLayout refreshLayout;
    public final RecyclerView recyclerView;

    private RefreshListBinding(ConstraintLayout constraintLayout, RefreshLoadLayout refreshLoadLayout, RecyclerView recyclerView, MultiPanelBinding multiPanelBinding) {
        this.rootView = constraintLayout;
        this.refreshLayout = refreshLoadLayout;
        this.recyclerView = recyclerView;
        this.contentBinding = multiPanelBinding;
    }

    public static RefreshListBinding bind(View view) {
        // id is reassigned before each lookup, so the exception message names whichever view was
        // being searched when a lookup returned null.
        int id = R_id.refresh_layout;
        RefreshLoadLayout refreshLoadLayout = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (refreshLoadLayout != null) {
            id = R_id.refresh_recycler_view;
            RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (recyclerView != null) {
                id = R_id.multi_panel;
                View panelView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                if (panelView != null) {
                    // MultiPanelBinding.bind() and the ConstraintLayout cast run only once all
                    // three lookups here have succeeded.
                    return new RefreshListBinding((ConstraintLayout) view, refreshLoadLayout, recyclerView, MultiPanelBinding.bind(panelView));
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RefreshListBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static RefreshListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot stays false even with a parent; the root is attached by addView only when
        // attachToParent is true, and that case needs a non-null viewGroup.
        View viewInflate = layoutInflater.inflate(R_layout.refresh_list, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
