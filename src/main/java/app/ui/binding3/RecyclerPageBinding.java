/*
 * Builds a page from LayoutRes.recyclerPage and exposes its header, its RecyclerView and an
 * included item row wrapped in an ItemImageTextBinding. inflate creates the root, adds it to the
 * parent when asked, and calls bind. bind checks its own children and then hands the item row to
 * ItemImageTextBinding.bind.
 */
package app.ui.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.LayoutRes;
import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a page with a header, a list and an included item that uses
 * ItemImageTextBinding.
 */
public final class RecyclerPageBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final View header;

    @NonNull
    public final RecyclerView list;

    /**
     * Nested binding for the included row; its getRoot is the view found under itemRow.
     */
    @NonNull
    public final ItemImageTextBinding item;

    private RecyclerPageBinding(ConstraintLayout rootView, View header, RecyclerView list,
            ItemImageTextBinding item) {
        this.rootView = rootView;
        this.header = header;
        this.list = list;
        this.item = item;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookup order is header, list, item row, then the nested checks inside the row. The first
     * failure stops binding with its exception.
     */
    public static RecyclerPageBinding bind(View root) {
        View header = ViewBindings.findChildViewById(root, WardrobeResIds.pageHeader);
        if (header == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.pageHeader));
        }
        RecyclerView list = ViewBindings.findChildViewById(root, WardrobeResIds.pageList);
        if (list == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.pageList));
        }
        // itemRow is the root of the included item, so the nested bind below searches for the icon
        // and text beneath that view rather than across the whole page.
        View itemView = ViewBindings.findChildViewById(root, WardrobeResIds.itemRow);
        if (itemView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.itemRow));
        }
        // Any failure inside the nested bind, whether a missing icon or text or an item root that
        // is not a ConstraintLayout, propagates out of this bind.
        ItemImageTextBinding item = ItemImageTextBinding.bind(itemView);
        return new RecyclerPageBinding((ConstraintLayout) root, header, list, item);
    }

    /**
     * With a null parent, the inflated root gets no layout params generated from a parent, and
     * nothing is attached.
     */
    public static RecyclerPageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecyclerPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToParent set to true requires a non-null parent, or addView throws
        // NullPointerException.
        View root = inflater.inflate(LayoutRes.recyclerPage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
