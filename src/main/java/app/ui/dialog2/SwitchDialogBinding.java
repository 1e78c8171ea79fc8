/*
 * Binds the switch dialog layout from DialogLayouts.switchDialog. inflate creates the view tree,
 * and bind fetches seven child views by id and throws if any is absent. The binding then exposes
 * the switch, action button, progress bar, title and description through public fields. It uses id
 * constants from ScrollDialogIds, so the icon, titleOrTip, descOrFooter and otherIcon ids are the
 * same ones the scroll dialog binding looks up. The text views that are title and description here
 * are the ones that binding calls tip and footer.
 */
package app.ui.dialog2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.SwitchButton;

import androidx.viewbinding.ViewBindings;
import oc.DialogLayouts;
import oc.ScrollDialogIds;

public final class SwitchDialogBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView descView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final SwitchButton switchButton;

    @NonNull
    public final TextView titleView;

    /**
     * Private, so a binding exists only after bind has checked all seven views.
     */
    private SwitchDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull SwitchButton switchButton, @NonNull Button actionButton,
            @NonNull ImageView icon, @NonNull ProgressBar progressBar,
            @NonNull TextView titleView, @NonNull TextView descView, @NonNull ImageView imageView2) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.descView = descView;
        this.progressBar = progressBar;
        this.switchButton = switchButton;
        this.titleView = titleView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SwitchDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SwitchDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by hand after inflation, so a null parent with attachToParent
        // true fails at addView.
        View root = inflater.inflate(DialogLayouts.switchDialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwitchDialogBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id, which is reported below.
        int id;
        // The order matters only for the error: the first id that resolves to null is the one
        // reported. For example, a layout missing both progress and otherIcon names progress.
        missingId: {
            id = ScrollDialogIds.switchButton;
            SwitchButton switchButton = ViewBindings.findChildViewById(rootView, id);
            if (switchButton == null) {
                break missingId;
            }

            id = ScrollDialogIds.actionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ScrollDialogIds.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ScrollDialogIds.progress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ScrollDialogIds.titleOrTip;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = ScrollDialogIds.descOrFooter;
            TextView descView = ViewBindings.findChildViewById(rootView, id);
            if (descView == null) {
                break missingId;
            }

            id = ScrollDialogIds.otherIcon;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout. Any other root type throws
            // ClassCastException here rather than a missing-view error.
            return new SwitchDialogBinding((ConstraintLayout) rootView, switchButton, actionButton,
                    icon, progressBar, titleView, descView, imageView2);
        }
        // Reached only through a break, with id set to the constant of the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
