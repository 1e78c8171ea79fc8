/*
 * Wraps the menu_item layout, whose root is a ConstraintLayout holding two required TextViews,
 * menuIcon and menuText. The inflate methods build the view tree and hand it to bind. bind looks
 * each child up by ID and either returns a binding holding all three views or throws, naming the
 * first child that is missing.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for its own layout. */
public final class MenuItemBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final TextView menuIcon;
    @NonNull public final TextView menuText;

    private MenuItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView menuIcon, @NonNull TextView menuText) {
        this.rootView = rootView;
        this.menuIcon = menuIcon;
        this.menuText = menuText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MenuItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the root gets no layout params from a parent and is never
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MenuItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false stops the inflater from attaching, so a given parent only supplies layout
        // params. When attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.menu_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MenuItemBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup. When a lookup returns null and breaks out, id still
        // holds that view's ID for the message below.
        missingId: {
            id = R.id.menuIcon;
            TextView menuIcon = ViewBindings.findChildViewById(rootView, id);
            if (menuIcon == null) {
                break missingId;
            }
            id = R.id.menuText;
            TextView menuText = ViewBindings.findChildViewById(rootView, id);
            if (menuText == null) {
                break missingId;
            }
            // Reached only when both lookups succeed. The root must be a ConstraintLayout or this
            // cast throws ClassCastException.
            return new MenuItemBinding((ConstraintLayout) rootView, menuIcon, menuText);
        }
        // getResourceName turns the numeric ID into its readable resource name, so the exception
        // names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
