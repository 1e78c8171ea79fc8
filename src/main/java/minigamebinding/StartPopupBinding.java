/*
 * Binds the popup's icon, title, subtitle and action button from a root that is already inflated.
 * bind looks the ids up in a fixed order and stops at the first one missing, then names that id in
 * the exception.
 */
package minigamebinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for the layout its dialog sets as content. */
public final class StartPopupBinding {
    @NonNull private final View rootView;
    @NonNull public final ImageView iconView;
    @NonNull public final TextView titleView;
    @NonNull public final TextView subtitleView;
    @NonNull public final Button actionButton;

    private StartPopupBinding(@NonNull View rootView, @NonNull ImageView iconView, @NonNull TextView titleView, @NonNull TextView subtitleView, @NonNull Button actionButton) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.actionButton = actionButton;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StartPopupBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id before searching. On a break, id therefore names the missing
        // view; for example, if titleView is absent, id is R.id.titleView and the subtitle and
        // button are never searched.
        missingId: {
            id = R.id.iconView;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }
            id = R.id.titleView;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }
            id = R.id.subtitleView;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }
            id = R.id.actionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }
            // This is reached only when all four views were found.
            return new StartPopupBinding(rootView, iconView, titleView, subtitleView, actionButton);
        }
        // getResourceName gives the full "package:id/name" form, so the message names exactly
        // which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
