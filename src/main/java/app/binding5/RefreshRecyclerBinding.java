/*
 * Binds a ConstraintLayout-rooted list screen: a refresh-and-load container, a RecyclerView and an
 * included panel bound through MultiPanelBinding. Both inflate overloads end in bind on the
 * freshly inflated root. bind resolves the three views in order and throws an exception naming the
 * first one missing.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MultiPanelBinding;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;

public final class RefreshRecyclerBinding {
    private final ConstraintLayout root;

    public final RefreshLoadLayout refreshLayout;

    public final RecyclerView recyclerView;

    /**
     * Binding for the included panel found under ViewIds.panel.
     */
    public final MultiPanelBinding includedBinding;

    private RefreshRecyclerBinding(ConstraintLayout root, RefreshLoadLayout refreshLayout,
            RecyclerView recyclerView, MultiPanelBinding includedBinding) {
        this.root = root;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.includedBinding = includedBinding;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static RefreshRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates the root detached, with no parent to supply layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RefreshRecyclerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the root. Attachment happens only through addView, which
        // needs a non-null parent.
        View root = inflater.inflate(LayoutIds.refreshRecycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RefreshRecyclerBinding bind(@NonNull View rootView) {
        // With the order refreshLayout, recyclerView, panel, a layout lacking only the panel fails
        // with a message naming ViewIds.panel.
        int id;
        id = ViewIds.refreshLayout;
        RefreshLoadLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (refreshLayout != null) {
            id = ViewIds.recyclerView;
            RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                id = ViewIds.panel;
                View includedBindingRootView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (includedBindingRootView != null) {
                    // The panel's own views are checked by MultiPanelBinding.bind, and its
                    // exceptions propagate unchanged.
                    MultiPanelBinding includedBinding = MultiPanelBinding.bind(includedBindingRootView);
                    return new RefreshRecyclerBinding((ConstraintLayout) rootView, refreshLayout, recyclerView, includedBinding);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
