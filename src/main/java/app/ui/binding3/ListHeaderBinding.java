/*
 * Binds a layout rooted in a RoundCornerConstraintLayout, exposing a title text and a
 * RecyclerView. A footer LinearLayout must also be present for bind to succeed, though no field
 * exposes it.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a titled list rooted in a RoundCornerConstraintLayout.
 */
public final class ListHeaderBinding {
    private final RoundCornerConstraintLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final RecyclerView list;

    private ListHeaderBinding(RoundCornerConstraintLayout rootView, TextView title,
            RecyclerView list, LinearLayout footer) {
        this.rootView = rootView;
        this.title = title;
        this.list = list;
    }

    public RoundCornerConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run title, list, footer. The first missing ID throws NullPointerException with its
     * resource name, and later IDs are not searched.
     */
    public static ListHeaderBinding bind(View root) {
        // The title reuses WardrobeResIds.text, the ID that ImageTextBinding and
        // ItemImageTextBinding bind as their text, so a change to that ID in layouts touches all
        // three bindings.
        TextView title = ViewBindings.findChildViewById(root, WardrobeResIds.text);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.text));
        }
        RecyclerView list = ViewBindings.findChildViewById(root, WardrobeResIds.list);
        if (list == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.list));
        }
        // The footer must be a LinearLayout; another view class under this ID throws
        // ClassCastException at this assignment.
        LinearLayout footer = ViewBindings.findChildViewById(root, WardrobeResIds.footer);
        if (footer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.footer));
        }
        // root must be a RoundCornerConstraintLayout for this cast to succeed.
        return new ListHeaderBinding((RoundCornerConstraintLayout) root, title, list, footer);
    }
}
