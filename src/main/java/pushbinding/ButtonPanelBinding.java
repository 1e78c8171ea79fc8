/*
 * Finds the five child views of a panel layout by id and keeps them, with the root, in final
 * fields, so a caller binds once and then reaches each view directly. bind is the only way to make
 * one, since the constructor is private, and it throws if any of the five views is absent.
 */
package pushbinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for the layout its dialog sets as content. */
public final class ButtonPanelBinding {
    @NonNull private final View rootView;
    @NonNull public final ImageView badge;
    @NonNull public final TextView title;
    @NonNull public final TextView subtitle;
    @NonNull public final Button button;
    @NonNull public final ImageView icon;

    private ButtonPanelBinding(@NonNull View rootView, @NonNull ImageView badge, @NonNull TextView title, @NonNull TextView subtitle, @NonNull Button button, @NonNull ImageView icon) {
        this.rootView = rootView;
        this.badge = badge;
        this.title = title;
        this.subtitle = subtitle;
        this.button = button;
        this.icon = icon;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonPanelBinding bind(@NonNull View rootView) {
        // id always holds the id being looked for, so when a lookup fails and the labeled block is
        // left, the error can name that exact view.
        int id;
        missingId: {
            id = R.id.badge;
            // findChildViewById searches the root's descendants and gives null when none has the
            // id.
            ImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }
            id = R.id.button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }
            // Reached only when all five lookups found a view.
            return new ButtonPanelBinding(rootView, badge, title, subtitle, button, icon);
        }
        // getResourceName gives the full name, as package:type/entry, so the message shows which
        // id failed rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // Lookups stop at the first missing view in the order badge, title, subtitle, button,
        // icon, so only that one is named even if later ones are absent too.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
