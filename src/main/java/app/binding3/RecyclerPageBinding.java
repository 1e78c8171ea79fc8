/*
 * Binds a page whose ConstraintLayout root contains an included image-and-label item, a
 * RecyclerView, and title and subtitle texts. The included item is bound by delegating to
 * ImageTextBinding.bind, so its own required children are validated as part of this bind. inflate
 * and inflateAttached inflate detached, optionally add the root to parent, then bind the new root.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class RecyclerPageBinding {
    @NonNull public final RecyclerView recyclerView;

    @NonNull public final TextView subtitleText;

    @NonNull public final ImageTextBinding itemBinding;

    @NonNull public final TextView titleText;

    @NonNull private final ConstraintLayout rootView;

    private RecyclerPageBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageTextBinding itemBinding, @NonNull RecyclerView recyclerView,
            @NonNull TextView titleText, @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.itemBinding = itemBinding;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerPageBinding inflateAttached(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attached) {
        View view = inflater.inflate(LayoutRes.recycler_page, parent, false);
        if (attached) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static RecyclerPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static RecyclerPageBinding bind(@NonNull View view) {
        int id = ViewIds.recycler_page_item;
        // Looked up as a plain View, since only the nested binding needs its children. It must
        // itself be a ConstraintLayout for ImageTextBinding to accept it.
        View itemView = ViewBindings.findChildViewById(view, id);
        if (itemView != null) {
            // Runs before the remaining lookups. If the item lacks its icon or label, this nested
            // bind throws and names the item's child, and the list, title and subtitle are never
            // checked.
            ImageTextBinding itemBinding = ImageTextBinding.bind(itemView);
            id = ViewIds.recycler_page_list;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView != null) {
                id = ViewIds.recycler_page_title;
                TextView titleText = ViewBindings.findChildViewById(view, id);
                if (titleText != null) {
                    id = ViewIds.recycler_page_subtitle;
                    TextView subtitleText = ViewBindings.findChildViewById(view, id);
                    if (subtitleText != null) {
                        // Reached only when the item binding and all three direct children exist.
                        return new RecyclerPageBinding((ConstraintLayout) view, itemBinding,
                                recyclerView, titleText, subtitleText);
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
