/*
 * Binds a list screen laid out as a title, a RecyclerView and a refresh-load wrapper under a
 * ConstraintLayout root. Both inflate overloads lead into bind: the one-argument form forwards a
 * null parent and false, and the three-argument form inflates without attaching, optionally adds
 * the view, then binds. Because of this, every freshly inflated view goes through the same
 * required-view checks.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGameListBinding {
    private final ConstraintLayout rootLayout;

    public final TextView titleText;

    public final RecyclerView recyclerView;

    public final RecyclerRefreshLoadLayout refreshLayout;

    private LiveGameListBinding(ConstraintLayout root, TextView titleText, RecyclerView recyclerView, RecyclerRefreshLoadLayout refreshLayout) {
        this.rootLayout = root;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Checks the title, recycler and refresh ids in that order, and the first one missing throws.
     */
    public static LiveGameListBinding bind(View view) {
        int id = LiveGameResIds.listTitle;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.listRecycler;
        RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.listRefresh;
        RecyclerRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(view, id);
        if (refreshLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The root is cast only after all three lookups succeed. A view that is not a
        // ConstraintLayout fails here with ClassCastException.
        return new LiveGameListBinding((ConstraintLayout) view, titleText, recyclerView, refreshLayout);
    }

    /**
     * With a null parent the inflater has no container to build layout params from, so the root's
     * layout attributes from the XML are dropped. The false flag is required, because attaching to
     * a null parent would throw.
     */
    public static LiveGameListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    public static LiveGameListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params but the view is not attached here. addView does the
        // attaching, so bind sees the same standalone view either way. attachToParent true needs a
        // non-null parent.
        View view = inflater.inflate(LiveGameLayouts.liveGameList, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
