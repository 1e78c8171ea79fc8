/*
 * Binds a layout whose views are added straight into a given parent. inflate attaches the layout's
 * children to the parent and binds against the parent itself. bind looks up three views in turn
 * and builds the binding only when all of them exist.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;
import java.util.Objects;

/** View binding for a layout inflated into the given parent. */
public final class CloudPcFastStartLayoutBinding {
    @NonNull private final View rootView;
    @NonNull public final TextView titleText;
    @NonNull public final TextView descText;
    @NonNull public final Button actionButton;

    private CloudPcFastStartLayoutBinding(@NonNull View rootView, @NonNull TextView titleText, @NonNull TextView descText, @NonNull Button actionButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.descText = descText;
        this.actionButton = actionButton;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CloudPcFastStartLayoutBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        // With a parent and no attach flag, this inflate call attaches the result to parent. The
        // bound root is then the parent, so the three views must be found under it.
        inflater.inflate(R.layout.cloud_pc_fast_start_layout, parent);
        return bind(parent);
    }

    @NonNull
    public static CloudPcFastStartLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so breaking out of this block leaves id
        // naming the first missing view. For example, a found titleText and an absent descText
        // break with id = R.id.descText.
        missingId: {
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.descText;
            TextView descText = ViewBindings.findChildViewById(rootView, id);
            if (descText == null) {
                break missingId;
            }
            id = R.id.actionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }
            return new CloudPcFastStartLayoutBinding(rootView, titleText, descText, actionButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
