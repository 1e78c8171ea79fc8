/*
 * Binds a list screen under a ConstraintLayout root that has a title, a count, an icon, a search
 * area with an input field, a refresh layout and two RecyclerViews. bind checks eight children in
 * sequence, casts root once partway through, and constructs the binding only when every lookup
 * succeeds. The public fields hold the title, count, icon, refresh layout, search input and both
 * lists. There is no inflate method, so the caller must supply an already-inflated view.
 */
package app.livegame.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGameListBinding2 {
    public final TextView titleText;
    public final TextView countText;
    public final ImageView iconImage;
    public final RecyclerRefreshLoadLayout refreshLayout;
    public final AppCompatEditText searchInput;
    public final RecyclerView listView;
    public final RecyclerView secondListView;

    /**
     * Parameters line up one to one with the values bind gathers, and bind passes them in the same
     * order. The seven public fields are assigned from their matching parameters.
     */
    private LiveGameListBinding2(ConstraintLayout root,
                                 TextView titleText,
                                 TextView countText,
                                 ImageView iconImage,
                                 RoundCornerLinearLayout searchLayout,
                                 RecyclerRefreshLoadLayout refreshLayout,
                                 AppCompatEditText searchInput,
                                 RecyclerView listView,
                                 ConstraintLayout innerLayout,
                                 RecyclerView secondListView) {
        this.titleText = titleText;
        this.countText = countText;
        this.iconImage = iconImage;
        this.refreshLayout = refreshLayout;
        this.searchInput = searchInput;
        this.listView = listView;
        this.secondListView = secondListView;
    }

    /**
     * The order is title, count, icon, search layout, refresh layout, search input, list view, and
     * then, after a cast, the second list. Each lookup reassigns id first, so a missing refresh
     * layout produces a message naming refreshLayout, and nothing after it is searched.
     */
    public static LiveGameListBinding2 bind(View root) {
        int id = LiveGameResIds.listTitle;
        TextView titleText = ViewBindings.findChildViewById(root, id);
        if (titleText != null) {
            id = LiveGameResIds.listCount;
            TextView countText = ViewBindings.findChildViewById(root, id);
            if (countText != null) {
                id = LiveGameResIds.listIcon;
                ImageView iconImage = ViewBindings.findChildViewById(root, id);
                if (iconImage != null) {
                    id = LiveGameResIds.searchLayout;
                    // The search layout is required: if it is null, bind throws just as it does
                    // for any other child.
                    RoundCornerLinearLayout searchLayout = ViewBindings.findChildViewById(root, id);
                    if (searchLayout != null) {
                        id = LiveGameResIds.refreshLayout;
                        RecyclerRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(root, id);
                        if (refreshLayout != null) {
                            id = LiveGameResIds.searchInput;
                            AppCompatEditText searchInput = ViewBindings.findChildViewById(root, id);
                            if (searchInput != null) {
                                id = LiveGameResIds.listView;
                                RecyclerView listView = ViewBindings.findChildViewById(root, id);
                                if (listView != null) {
                                    // innerLayout is root itself, cast with no lookup, so it can
                                    // never be the missing view. If root is not a
                                    // ConstraintLayout, the cast throws ClassCastException here,
                                    // before the second list is searched.
                                    ConstraintLayout innerLayout = (ConstraintLayout) root;
                                    id = LiveGameResIds.secondListView;
                                    RecyclerView secondListView = ViewBindings.findChildViewById(root, id);
                                    if (secondListView != null) {
                                        // The same root object is passed as both the first
                                        // argument and innerLayout.
                                        return new LiveGameListBinding2((ConstraintLayout) root,
                                                titleText,
                                                countText,
                                                iconImage,
                                                searchLayout,
                                                refreshLayout,
                                                searchInput,
                                                listView,
                                                innerLayout,
                                                secondListView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any of the eight lookups returns null; the message uses the id of that
        // step.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
