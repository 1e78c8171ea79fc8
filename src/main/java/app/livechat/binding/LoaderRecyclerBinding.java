/*
 * Binds a layout pairing a LoaderLayout with a RecyclerView under a ConstraintLayout root. inflate
 * and inflateAndAttach inflate it and pass the root to bind. bind checks the loader first, then
 * the list, and throws naming whichever is missing first.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LayoutResources;

/** Minimal binding wrapper around loader layout and recycler view. */
public final class LoaderRecyclerBinding {

    private final ConstraintLayout root;
    public final LoaderLayout loaderLayout;
    public final RecyclerView recyclerView;

    private LoaderRecyclerBinding(
            ConstraintLayout root,
            LoaderLayout loaderLayout,
            RecyclerView recyclerView) {
        this.root = root;
        this.loaderLayout = loaderLayout;
        this.recyclerView = recyclerView;
    }

    /**
     * No parent and no attachment; the caller places the root.
     */
    public static LoaderRecyclerBinding inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    /**
     * Parent shapes layout params, while the explicit addView attaches. That requires a non-null
     * parent when attachToParent is true.
     */
    public static LoaderRecyclerBinding inflateAndAttach(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.loader_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoaderRecyclerBinding bind(View root) {
        // If the loader is found but the list is not, id has become loader_recycler_view, and that
        // name appears in the exception.
        int id = LiveChatIds.loader_layout;
        LoaderLayout loaderLayout = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (loaderLayout != null) {
            id = LiveChatIds.loader_recycler_view;
            RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (recyclerView != null) {
                return new LoaderRecyclerBinding((ConstraintLayout) root, loaderLayout, recyclerView);
            }
        }
        // Single failure path for both lookups.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
