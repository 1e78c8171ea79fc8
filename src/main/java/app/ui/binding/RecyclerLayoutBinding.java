/*
 * Binds the LayoutIds.recyclerLayout tree: a RecyclerView, a RefreshLoadLayout and a content panel
 * that is wrapped in its own MultiPanelBinding. bind checks the three children in a fixed order
 * and builds the binding only when all are present. The inflate overloads create the view and
 * route through bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;

import app.common.MultiPanelBinding;
import present.LayoutIds;
import present.ViewIds;

public final class RecyclerLayoutBinding {

    private final ConstraintLayout root;
    public final RecyclerView list;
    public final RefreshLoadLayout refreshLayout;
    public final MultiPanelBinding contentBinding;

    private RecyclerLayoutBinding(ConstraintLayout root, RecyclerView list, RefreshLoadLayout refreshLayout, MultiPanelBinding contentBinding) {
        this.root = root;
        this.list = list;
        this.refreshLayout = refreshLayout;
        this.contentBinding = contentBinding;
    }

    /**
     * Each lookup overwrites id before searching, so when a child is missing, id still names that
     * child. For example, if the list exists but refreshLayout does not, the exception reports the
     * refreshLayout resource.
     */
    public static RecyclerLayoutBinding bind(View view) {
        int id;
        id = ViewIds.list;
        RecyclerView list = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (list != null) {
            id = ViewIds.refreshLayout;
            RefreshLoadLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (refreshLayout != null) {
                id = ViewIds.contentPanel;
                View contentBinding = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                if (contentBinding != null) {
                    // The content panel is bound as a nested binding only after the root's own
                    // lookups succeed.
                    MultiPanelBinding binding_contentBinding = MultiPanelBinding.bind(contentBinding);
                    return new RecyclerLayoutBinding((ConstraintLayout) view, list, refreshLayout, binding_contentBinding);
                }
            }
        }
        // Reached only when a lookup returned null, because every success path returns earlier.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static RecyclerLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecyclerLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that bind always runs on the inflated root itself. Passing
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(LayoutIds.recyclerLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
