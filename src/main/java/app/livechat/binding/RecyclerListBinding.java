/*
 * Binds an already inflated view holding a RecyclerView and a footer LinearLayout. It has no
 * inflate helpers, so bind takes a root created elsewhere, casts it to ConstraintLayout and throws
 * naming the first missing child.
 */
package app.livechat.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;

public final class RecyclerListBinding {

    private final ConstraintLayout root;
    public final RecyclerView recyclerView;
    public final LinearLayout footerLayout;

    private RecyclerListBinding(
            ConstraintLayout root,
            RecyclerView recyclerView,
            LinearLayout footerLayout) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.footerLayout = footerLayout;
    }

    public static RecyclerListBinding bind(View root) {
        // The recycler view is checked before the footer, so if both are absent the exception
        // names list_recycler_view.
        int id = LiveChatIds.list_recycler_view;
        RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (recyclerView != null) {
            id = LiveChatIds.footer_layout;
            LinearLayout footerLayout = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (footerLayout != null) {
                return new RecyclerListBinding((ConstraintLayout) root, recyclerView, footerLayout);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
