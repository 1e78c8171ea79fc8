/*
 * Binds an expandable list layout rooted in a ConstraintLayout: six children it owns directly,
 * plus an included sub-layout whose own views are resolved by MultiPanelBinding. bind looks up
 * each id in order and throws a NullPointerException naming the first one missing. Only after
 * every lookup and the nested bind succeed does it cast the root and build the object. The root is
 * kept private and exposed through getRoot.
 */
package app.livegame.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.common.MultiPanelBinding;

import com.netease.android.cloudgame.commonui.view.ExpandRecyclerView;
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGameExpandListBinding {
    /**
     * Set once in the constructor and read only through getRoot.
     */
    private final ConstraintLayout rootLayout;

    public final View overlayView;

    public final ImageView imageView;

    /**
     * This is one of two list views. It is found under expandRecycler, while expandRecyclerView
     * below comes from the separate expandList id.
     */
    public final RecyclerView recyclerView;

    public final RefreshLoadLayout refreshLayout;

    /**
     * Found under the expandContent id as a child, so it is a different object from the root.
     */
    public final ConstraintLayout contentLayout;

    public final ExpandRecyclerView expandRecyclerView;

    /**
     * Views inside the multiPanel include are reached through this nested binding, not through
     * fields on this class.
     */
    public final MultiPanelBinding includedBinding;

    private LiveGameExpandListBinding(ConstraintLayout root, View overlayView, ImageView imageView, RecyclerView recyclerView, RefreshLoadLayout refreshLayout, ConstraintLayout contentLayout, ExpandRecyclerView expandRecyclerView, MultiPanelBinding multiPanelBinding) {
        this.rootLayout = root;
        this.overlayView = overlayView;
        this.imageView = imageView;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.contentLayout = contentLayout;
        this.expandRecyclerView = expandRecyclerView;
        this.includedBinding = multiPanelBinding;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Lookups run in the order overlay, image, recycler, refresh, content and list, then the
     * include. The first absent id stops the method, so later ids are never checked.
     */
    public static LiveGameExpandListBinding bind(View view) {
        int id = LiveGameResIds.expandOverlay;
        View overlayView = ViewBindings.findChildViewById(view, id);
        if (overlayView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.expandImage;
        ImageView imageView = ViewBindings.findChildViewById(view, id);
        if (imageView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.expandRecycler;
        RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.expandRefresh;
        RefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(view, id);
        if (refreshLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.expandContent;
        ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
        if (contentLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.expandList;
        ExpandRecyclerView expandRecyclerView = ViewBindings.findChildViewById(view, id);
        if (expandRecyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // Included layout, bound through its own binding
        id = LiveGameResIds.multiPanel;
        // Only the include's root is found here by the multiPanel id. That view is then passed to
        // MultiPanelBinding.bind, which resolves its inner views.
        View includedView = ViewBindings.findChildViewById(view, id);
        if (includedView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        MultiPanelBinding includedBinding;
        {
            // The braces only scope the call; there is no catch. Anything MultiPanelBinding.bind
            // throws passes straight out of this method.
            includedBinding = MultiPanelBinding.bind(includedView);
        }

        // The root is cast last. A view that is not a ConstraintLayout yields ClassCastException
        // only after all seven lookups and the nested bind succeed.
        return new LiveGameExpandListBinding((ConstraintLayout) view, overlayView, imageView, recyclerView, refreshLayout, contentLayout, expandRecyclerView, includedBinding);
    }
}
