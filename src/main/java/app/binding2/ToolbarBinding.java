/*
 * Binds the header panel's root, which must be a ConstraintLayout, to its three text views and its
 * container. bind checks them in a fixed order: name, label, container, cloud PC text. On the
 * first one it cannot find, it throws a NullPointerException carrying that view's resource name.
 */
package app.binding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudpc.R;

/**
 * Binding for the header panel of the search bar: the name with its label, and the cloud PC line
 * in its container.
 */
public final class ToolbarBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final TextView nameText;
    @NonNull public final TextView label;
    @NonNull public final LinearLayout container;
    @NonNull public final TextView cloudPcText;

    private ToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nameText,
            @NonNull TextView label, @NonNull LinearLayout container, @NonNull TextView cloudPcText) {
        this.rootView = rootView;
        this.nameText = nameText;
        this.label = label;
        this.container = container;
        this.cloudPcText = cloudPcText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id before the lookup, so breaking out of this block leaves id set
        // to the missing view and the code below can report it.
        missingId: {
            id = R.id.toolbar_name_text;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }
            id = R.id.toolbar_label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }
            id = R.id.toolbar_container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }
            id = R.id.toolbar_cloud_pc_text;
            TextView cloudPcText = ViewBindings.findChildViewById(rootView, id);
            if (cloudPcText == null) {
                break missingId;
            }
            // The cast runs only after all four views are found, so a root of another class fails
            // with a ClassCastException, not with the missing-view error.
            return new ToolbarBinding((ConstraintLayout) rootView, nameText, label, container, cloudPcText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
