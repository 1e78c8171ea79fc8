/*
 * Binds a refreshable list tab rooted in a ConstraintLayout: a RecyclerView, its refresh-load
 * wrapper, and an included multiPanel sub-layout handed to MultiPanelBinding. bind checks the
 * recycler, then the refresh wrapper, then the include root. Any missing id throws a
 * NullPointerException naming it, and the root is cast only at the end.
 */
package app.livegame.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.common.MultiPanelBinding;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LivegameMultiplayTabBinding {
    private final ConstraintLayout rootLayout;

    public final RecyclerView recyclerView;

    public final RefreshLoadLayout refreshLayout;

    /**
     * Views inside the multiPanel include are reached through this nested binding, not through
     * fields on this class.
     */
    public final MultiPanelBinding includedBinding;

    private LivegameMultiplayTabBinding(ConstraintLayout root, RecyclerView recyclerView, RefreshLoadLayout refreshLayout, MultiPanelBinding multiPanelBinding) {
        this.rootLayout = root;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.includedBinding = multiPanelBinding;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static LivegameMultiplayTabBinding bind(View view) {
        int id = LiveGameResIds.refreshListRecycler;
        RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.refreshListRefresh;
        RefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(view, id);
        if (refreshLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // Included layout, bound through its own binding
        id = LiveGameResIds.multiPanel;
        // Only the include's root is located here. MultiPanelBinding.bind then resolves the views
        // inside it, and anything it throws passes out unchanged because there is no catch.
        View includedView = ViewBindings.findChildViewById(view, id);
        if (includedView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        MultiPanelBinding includedBinding;
        {
            includedBinding = MultiPanelBinding.bind(includedView);
        }

        // The cast comes last, so a root that is not a ConstraintLayout fails with
        // ClassCastException only after the three lookups and the nested bind succeed.
        return new LivegameMultiplayTabBinding((ConstraintLayout) view, recyclerView, refreshLayout, includedBinding);
    }
}
