/*
 * Binds a layout whose ConstraintLayout root holds a Space and a nested item view, which is
 * wrapped in RoundImageItemBinding. The one-argument inflate delegates with no parent and no
 * attachment. The three-argument form inflates detached, adds the layout to the parent when asked,
 * and calls bind. bind throws NullPointerException naming the first missing id.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

public final class SpaceBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RoundImageItemBinding item;

    @NonNull
    public final Space space;

    private SpaceBinding(@NonNull ConstraintLayout rootView, @NonNull RoundImageItemBinding item,
            @NonNull Space space) {
        this.rootView = rootView;
        this.item = item;
        this.space = space;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SpaceBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes have no parent LayoutParams to fill,
        // so they are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.space, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpaceBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The space is checked before the item, so when both are missing the error names the
            // space id.
            id = ResourceIds.space;
            Space space = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (space == null) {
                break missingId;
            }

            id = ResourceIds.item;
            View item = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (item == null) {
                break missingId;
            }
            // The item view gets its own RoundImageItemBinding. Any exception from that call
            // escapes directly rather than through the error path below.
            RoundImageItemBinding binding_item = RoundImageItemBinding.bind(item);

            // The cast requires a ConstraintLayout root, or ClassCastException follows.
            return new SpaceBinding((ConstraintLayout) rootView, binding_item, space);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
