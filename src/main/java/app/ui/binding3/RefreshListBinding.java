/*
 * Inflates and binds a refreshable list page whose root is a RoundCornerConstraintLayout. bind
 * resolves an included header and an included item row, wrapping them in ImageTextBinding and
 * ItemImageTextBinding, and also finds a RefreshLoadLayout and a RecyclerView. inflate always
 * inflates detached, adds the root to the parent only when asked, and then binds it.
 */
package app.ui.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

import app.wardrobe2.LayoutRes;
import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a refreshable list rooted in a RoundCornerConstraintLayout.
 */
public final class RefreshListBinding {
    private final RoundCornerConstraintLayout rootView;

    @NonNull
    public final ImageTextBinding header;

    @NonNull
    public final RefreshLoadLayout refreshLayout;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final ItemImageTextBinding item;

    private RefreshListBinding(RoundCornerConstraintLayout rootView, ImageTextBinding header,
            RefreshLoadLayout refreshLayout, RecyclerView list, ItemImageTextBinding item) {
        this.rootView = rootView;
        this.header = header;
        this.refreshLayout = refreshLayout;
        this.list = list;
        this.item = item;
    }

    public RoundCornerConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Order is header, then the header's own icon and text, then refresh layout, list, item row
     * and the row's icon and text. The first missing view stops binding.
     */
    public static RefreshListBinding bind(View root) {
        View headerView = ViewBindings.findChildViewById(root, WardrobeResIds.refreshHeader);
        if (headerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.refreshHeader));
        }
        // The header is bound as soon as it is found, so a header missing its icon or text fails
        // here before the refresh layout is even looked up.
        ImageTextBinding header = ImageTextBinding.bind(headerView);
        RefreshLoadLayout refreshLayout =
                ViewBindings.findChildViewById(root, WardrobeResIds.refreshLayout);
        if (refreshLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.refreshLayout));
        }
        RecyclerView list = ViewBindings.findChildViewById(root, WardrobeResIds.refreshList);
        if (list == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.refreshList));
        }
        // This is the same itemRow ID that RecyclerPageBinding uses for its included item.
        View itemView = ViewBindings.findChildViewById(root, WardrobeResIds.itemRow);
        if (itemView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.itemRow));
        }
        ItemImageTextBinding item = ItemImageTextBinding.bind(itemView);
        // The root cast happens last and needs a RoundCornerConstraintLayout. The nested header
        // and item roots must separately be ConstraintLayouts for their own casts.
        return new RefreshListBinding((RoundCornerConstraintLayout) root, header, refreshLayout,
                list, item);
    }

    public static RefreshListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // parent may be null only when attachToParent is false. When a parent is given, the root's
        // layout params are built from it.
        View root = inflater.inflate(LayoutRes.refreshList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
