/*
 * Binds a ConstraintLayout-rooted list layout with two RecyclerViews, two
 * RecyclerRefreshLoadLayout containers, an empty-state text and icon, and two nested bindings over
 * included views. inflate creates the root with the parent only supplying layout params, attaches
 * it on request, and hands it to bind. bind resolves each child in field order and passes the two
 * nested views to ProgressBarBinding.bind and ChatInputBinding.bind once they are found. Each
 * found child is kept in a public final field, and the first missing one aborts with a
 * NullPointerException naming its id.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.ui.chatinput.ChatInputBinding;
import app.common.ProgressBarBinding;
import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class RecyclerListBinding {

    private final ConstraintLayout rootView;

    public final TextView emptyText;

    public final ImageView emptyIcon;

    public final RecyclerView recyclerView;

    /**
     * ProgressBarBinding built over the view found at IdRes.listProgress.
     */
    public final ProgressBarBinding listBinding;

    /**
     * refreshLayout and loadMoreLayout share the RecyclerRefreshLoadLayout type and differ only by
     * id: IdRes.refreshLayout versus IdRes.loadMoreLayout.
     */
    public final RecyclerRefreshLoadLayout refreshLayout;

    public final RecyclerRefreshLoadLayout loadMoreLayout;

    /**
     * ChatInputBinding built over the view found at IdRes.emptyView.
     */
    public final ChatInputBinding emptyBinding;

    /**
     * RecyclerView found at IdRes.secondRecyclerView, the last id in lookup order.
     */
    public final RecyclerView secondRecyclerView;

    private RecyclerListBinding(ConstraintLayout rootView, TextView emptyText,
            ImageView emptyIcon, RecyclerView recyclerView,
            ProgressBarBinding listBinding,
            RecyclerRefreshLoadLayout refreshLayout,
            RecyclerRefreshLoadLayout loadMoreLayout,
            ChatInputBinding emptyBinding, RecyclerView secondRecyclerView) {
        this.rootView = rootView;
        this.emptyText = emptyText;
        this.emptyIcon = emptyIcon;
        this.recyclerView = recyclerView;
        this.listBinding = listBinding;
        this.refreshLayout = refreshLayout;
        this.loadMoreLayout = loadMoreLayout;
        this.emptyBinding = emptyBinding;
        this.secondRecyclerView = secondRecyclerView;
    }

    public static RecyclerListBinding bind(View rootView) {
        int id = 0;
        // Each lookup leaves the block with the id of the first missing view.
        missingView: {
            TextView emptyText;
            id = IdRes.emptyText;
            emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                // Missing required view.
                break missingView;
            }
            ImageView emptyIcon;
            id = IdRes.emptyIcon;
            emptyIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (emptyIcon == null) {
                // Missing required view.
                break missingView;
            }
            RecyclerView recyclerView;
            id = IdRes.recyclerView;
            recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                // Missing required view.
                break missingView;
            }
            ProgressBarBinding listBinding;
            id = IdRes.listProgress;
            // Kept as a plain View because it is handed to ProgressBarBinding.bind rather than
            // cast; only its presence is checked here.
            View listProgressView = ViewBindings.findChildViewById(rootView, id);
            if (listProgressView != null) {
                listBinding = ProgressBarBinding.bind(listProgressView);
            } else {
                // Missing required view.
                break missingView;
            }
            RecyclerRefreshLoadLayout refreshLayout;
            id = IdRes.refreshLayout;
            refreshLayout = (RecyclerRefreshLoadLayout) ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                // Missing required view.
                break missingView;
            }
            RecyclerRefreshLoadLayout loadMoreLayout;
            id = IdRes.loadMoreLayout;
            loadMoreLayout = (RecyclerRefreshLoadLayout) ViewBindings.findChildViewById(rootView, id);
            if (loadMoreLayout == null) {
                // Missing required view.
                break missingView;
            }
            ChatInputBinding emptyBinding;
            id = IdRes.emptyView;
            View emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView != null) {
                // The nested bind runs before the last lookup, so it still happens when
                // secondRecyclerView turns out to be missing and the whole bind throws.
                emptyBinding = ChatInputBinding.bind(emptyView);
            } else {
                // Missing required view.
                break missingView;
            }
            RecyclerView secondRecyclerView;
            id = IdRes.secondRecyclerView;
            secondRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (secondRecyclerView == null) {
                // Missing required view.
                break missingView;
            }
            // The two RecyclerView arguments and the two RecyclerRefreshLoadLayout arguments have
            // matching types, so only their order here keeps each one on the right field.
            return new RecyclerListBinding(
                    (ConstraintLayout) rootView,
                    emptyText,
                    emptyIcon,
                    recyclerView,
                    listBinding,
                    refreshLayout,
                    loadMoreLayout,
                    emptyBinding,
                    secondRecyclerView);
        }
        // Example: a missing loadMoreLayout leaves id = IdRes.loadMoreLayout after five lookups
        // have passed, and the thrown message ends with that resource name.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException(
                "Missing required view with ID: ".concat(name));
    }

    public static RecyclerListBinding inflate(LayoutInflater inflater) {
        // With no parent, the root keeps no parent layout params and is not attached.
        return inflate(inflater, null, false);
    }

    /**
     * If bind throws after addView has run, the root stays in parent.
     */
    public static RecyclerListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Never attaches during inflation, so the inflated root is always what bind receives. attachToParent
        // true needs a non-null parent.
        View root = inflater.inflate(LayoutRes.recyclerListLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
