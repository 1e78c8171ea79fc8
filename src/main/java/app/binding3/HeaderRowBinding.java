/*
 * Inflates header_row straight into a required parent and binds the content layout, icon and title
 * found under it. inflate adds the inflated views to parent and then binds parent itself, so
 * getRoot returns that parent, not a view from the layout. bind checks the three ids in order and
 * throws a NullPointerException naming the first one missing.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;
import java.util.Objects;

/** View binding for a layout inflated into the given parent. */
public final class HeaderRowBinding {
    @NonNull private final View rootView;
    @NonNull public final ConstraintLayout contentLayout;
    @NonNull public final ImageView iconImage;
    @NonNull public final TextView titleText;

    private HeaderRowBinding(@NonNull View rootView, @NonNull ConstraintLayout contentLayout, @NonNull ImageView iconImage, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.iconImage = iconImage;
        this.titleText = titleText;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderRowBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Fails fast with a NullPointerException carrying the text parent, before any inflation
        // happens.
        Objects.requireNonNull(parent, "parent");
        // With a non-null root and no attach flag, LayoutInflater attaches the inflated views to
        // parent and returns parent, so the returned value is not needed.
        inflater.inflate(R.layout.header_row, parent);
        return bind(parent);
    }

    @NonNull
    public static HeaderRowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.contentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            // rootView is stored as given, with no cast.
            return new HeaderRowBinding(rootView, contentLayout, iconImage, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
