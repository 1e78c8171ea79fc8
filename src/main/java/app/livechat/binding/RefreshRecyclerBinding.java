/*
 * Binds a FrameLayout-rooted layout holding a RecyclerView and a RecyclerRefreshLoadLayout.
 * inflate and inflateAndAttach inflate the layout and call bind. bind finds the list first and the
 * refresh layout second, stopping with an exception at the first absent one.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LayoutResources;

public final class RefreshRecyclerBinding {

    /**
     * Here the root is a FrameLayout rather than a ConstraintLayout, and bind's cast fails with a
     * ClassCastException for any other root type.
     */
    private final FrameLayout root;
    public final RecyclerView recyclerView;
    public final RecyclerRefreshLoadLayout refreshLayout;

    private RefreshRecyclerBinding(
            FrameLayout root,
            RecyclerView recyclerView,
            RecyclerRefreshLoadLayout refreshLayout) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    /**
     * Inflates detached, with no parent layout params.
     */
    public static RefreshRecyclerBinding inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    /**
     * Parent provides layout params. addView attaches only when attachToParent is true, and then
     * parent must not be null.
     */
    public static RefreshRecyclerBinding inflateAndAttach(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.refresh_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RefreshRecyclerBinding bind(View root) {
        // The list is looked up before its refresh container. findChildViewById searches the
        // root's descendants, so the list being nested inside the refresh layout does not affect
        // the lookup.
        int id = LiveChatIds.refresh_recycler_view;
        RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (recyclerView != null) {
            id = LiveChatIds.refresh_layout;
            RecyclerRefreshLoadLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (refreshLayout != null) {
                return new RefreshRecyclerBinding(
                        (FrameLayout) root,
                        recyclerView,
                        refreshLayout);
            }
        }
        // Shared failure path; the message uses whichever ID was last assigned.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
