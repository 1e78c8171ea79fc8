/*
 * Binds a dialog's content view to its list, its left and right buttons and its divider, and keeps
 * the given view as the root whatever its type. bind checks the four in that order and throws a
 * NullPointerException naming the first one it cannot find. There is no inflate, so the caller
 * must supply a view that is already inflated.
 */
package app.binding3;

import android.view.View;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for the layout its dialog sets as content. */
public final class GameListBinding {
    @NonNull private final View rootView;
    @NonNull public final RecyclerView listView;
    @NonNull public final Button leftButton;
    @NonNull public final Button rightButton;
    @NonNull public final View divider;

    private GameListBinding(@NonNull View rootView, @NonNull RecyclerView listView, @NonNull Button leftButton, @NonNull Button rightButton, @NonNull View divider) {
        this.rootView = rootView;
        this.listView = listView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.divider = divider;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static GameListBinding bind(@NonNull View rootView) {
        int id;
        // Every id is assigned before its lookup, so a break leaves the failing id for the message
        // after the block.
        missingId: {
            id = R.id.listView;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }
            id = R.id.leftButton;
            Button leftButton = ViewBindings.findChildViewById(rootView, id);
            if (leftButton == null) {
                break missingId;
            }
            id = R.id.rightButton;
            Button rightButton = ViewBindings.findChildViewById(rootView, id);
            if (rightButton == null) {
                break missingId;
            }
            id = R.id.divider;
            // divider is looked up as a plain View, so any view class with that id is accepted.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }
            return new GameListBinding(rootView, listView, leftButton, rightButton, divider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
