/*
 * Wraps the scroll dialog layout. inflate builds the view tree from DialogLayouts.scrollDialog and
 * hands it to bind, which looks up eight child views by id and returns a binding only when every
 * one is found. Callers then reach the title, message, tip, footer, scroll container and confirm
 * button through the public fields, and the root through getRoot. The ids come from
 * ScrollDialogIds, and several of them are also used by the switch dialog binding.
 */
package app.ui.dialog2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.MaxHeightScrollView;

import androidx.viewbinding.ViewBindings;
import oc.DialogLayouts;
import oc.ScrollDialogIds;

public final class ScrollDialogBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final TextView footerView;

    @NonNull
    public final MaxHeightScrollView contentScroll;

    @NonNull
    public final TextView messageView;

    @NonNull
    public final TextView tipView;

    @NonNull
    public final TextView titleView;

    /**
     * Only bind calls this, and only after each view argument has been found, so every field it
     * sets is non-null.
     */
    private ScrollDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleView,
            @NonNull MaxHeightScrollView contentScroll, @NonNull TextView messageView,
            @NonNull ImageView icon, @NonNull Button confirmButton, @NonNull TextView tipView,
            @NonNull TextView footerView, @NonNull ImageView statusImage) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.footerView = footerView;
        this.contentScroll = contentScroll;
        this.messageView = messageView;
        this.tipView = tipView;
        this.titleView = titleView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach; passing parent only lets it build layout params
        // for the root. When attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(DialogLayouts.scrollDialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollDialogBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id, which is reported below.
        int id;
        // Lookups run in a fixed order and stop at the first null, so when several views are
        // missing only the first one in this order is named in the exception.
        missingId: {
            id = ScrollDialogIds.title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = ScrollDialogIds.scroll;
            MaxHeightScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
            if (contentScroll == null) {
                break missingId;
            }

            id = ScrollDialogIds.message;
            TextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) {
                break missingId;
            }

            id = ScrollDialogIds.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ScrollDialogIds.button;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = ScrollDialogIds.titleOrTip;
            TextView tipView = ViewBindings.findChildViewById(rootView, id);
            if (tipView == null) {
                break missingId;
            }

            id = ScrollDialogIds.descOrFooter;
            TextView footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }

            id = ScrollDialogIds.otherIcon;
            ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
            if (statusImage == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout or this cast throws ClassCastException, even
            // when every child view was found.
            return new ScrollDialogBinding((ConstraintLayout) rootView, titleView, contentScroll,
                    messageView, icon, confirmButton, tipView, footerView, statusImage);
        }
        // id still holds the constant set just before the failed lookup, and getResourceName turns
        // it into the package:type/entry form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
