/*
 * Binds a card layout made of a rounded cover image, a content container, a title, a description
 * and a nested RecyclerView, all under a ConstraintLayout root. inflate builds the view without
 * attaching it, attaches it on request and passes it to bind. bind resolves five required ids and
 * fails with a NullPointerException on the first one missing. The root is exposed only through
 * getRoot.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGameRecyclerBinding {
    private final ConstraintLayout rootLayout;

    public final RoundCornerImageView coverImage;

    /**
     * Found under the recyclerContent id as a child, so it is a different object from the root
     * returned by getRoot.
     */
    public final ConstraintLayout contentLayout;

    public final TextView titleText;

    public final TextView descText;

    public final RecyclerView recyclerView;

    private LiveGameRecyclerBinding(ConstraintLayout root, RoundCornerImageView coverImage, ConstraintLayout contentLayout, TextView titleText, TextView descText, RecyclerView recyclerView) {
        this.rootLayout = root;
        this.coverImage = coverImage;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.descText = descText;
        this.recyclerView = recyclerView;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Lookup order is cover, content, title, description, then list. The first absent id throws,
     * and later ids are never checked. For example, a layout missing only recyclerDesc fails after
     * the title lookup, naming recyclerDesc's resource.
     */
    public static LiveGameRecyclerBinding bind(View view) {
        int id = LiveGameResIds.recyclerCover;
        RoundCornerImageView coverImage = ViewBindings.findChildViewById(view, id);
        if (coverImage == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.recyclerContent;
        ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
        if (contentLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.recyclerTitle;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.recyclerDesc;
        TextView descText = ViewBindings.findChildViewById(view, id);
        if (descText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.recyclerList;
        RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The root is cast after all five lookups. A view that is not a ConstraintLayout fails
        // here with ClassCastException rather than the missing-view message.
        return new LiveGameRecyclerBinding((ConstraintLayout) view, coverImage, contentLayout, titleText, descText, recyclerView);
    }

    public static LiveGameRecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false and then calling addView keeps the parent's layout params while
        // leaving attachment to the flag. A true flag with a null parent would throw inside
        // addView.
        View view = inflater.inflate(LiveGameLayouts.liveGameRecycler, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
