/*
 * Inflates the R_layout.recycler layout, or binds an existing copy of it, and exposes its
 * RecyclerView. inflate() passes the new root to bind(), which requires a child with
 * R_id.recycler_view under a ConstraintLayout root.
 */
package app.binding4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import res.R_id;
import res.R_layout;

public final class RecyclerBinding {
    private final ConstraintLayout rootView;
    public final RecyclerView recyclerView;

    private RecyclerBinding(ConstraintLayout constraintLayout, RecyclerView recyclerView) {
        this.rootView = constraintLayout;
        this.recyclerView = recyclerView;
    }

    public static RecyclerBinding bind(View view) {
        int id = R_id.recycler_view;
        RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (recyclerView != null) {
            // If the RecyclerView is missing, control skips this return and reaches the throw,
            // whose message names R_id.recycler_view.
            return new RecyclerBinding((ConstraintLayout) view, recyclerView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RecyclerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static RecyclerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing viewGroup with attachToRoot false lets the inflater size the root for that
        // parent without adding it; addView below does the attaching and needs a non-null
        // viewGroup.
        View viewInflate = layoutInflater.inflate(R_layout.recycler, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
