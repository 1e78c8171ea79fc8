/*
 * Binds a header layout rooted in a ConstraintLayout: title, subtitle, detail and footer texts, an
 * action button, an icon and a logo image. inflateAttached inflates without attaching, optionally
 * adds the root to parent, then binds the inflated root. bind can also be called on a view
 * inflated elsewhere. All seven children are required, and the first absent one aborts binding
 * with a NullPointerException naming it.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class PageHeaderBinding {
    @NonNull private final ConstraintLayout rootView;

    @NonNull public final Button actionButton;

    @NonNull public final TextView detailText;

    @NonNull public final ImageView iconImage;

    @NonNull public final TextView titleText;

    @NonNull public final TextView subtitleText;

    @NonNull public final TextView footerText;

    @NonNull public final ImageView logoImage;

    private PageHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull Button actionButton,
            @NonNull TextView detailText, @NonNull ImageView iconImage,
            @NonNull TextView footerText, @NonNull ImageView logoImage) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionButton = actionButton;
        this.detailText = detailText;
        this.iconImage = iconImage;
        this.footerText = footerText;
        this.logoImage = logoImage;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PageHeaderBinding inflateAttached(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attached) {
        // Inflated with attachToRoot false, so the bound view is always the new root, whether or
        // not it is then added to parent.
        View view = inflater.inflate(LayoutRes.page_header, parent, false);
        // attached true needs a non-null parent. With attached false, parent may be null and only
        // influences the root's layout params.
        if (attached) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PageHeaderBinding bind(@NonNull View view) {
        // Children are checked in the order title, subtitle, action, detail, icon, footer, logo.
        // If action and logo are both missing, the exception names only action, because id is not
        // advanced past the failing lookup.
        int id = ViewIds.page_header_title;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText != null) {
            id = ViewIds.page_header_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(view, id);
            if (subtitleText != null) {
                id = ViewIds.page_header_action;
                Button actionButton = ViewBindings.findChildViewById(view, id);
                if (actionButton != null) {
                    id = ViewIds.page_header_detail;
                    TextView detailText = ViewBindings.findChildViewById(view, id);
                    if (detailText != null) {
                        id = ViewIds.page_header_icon;
                        ImageView iconImage = ViewBindings.findChildViewById(view, id);
                        if (iconImage != null) {
                            id = ViewIds.page_header_footer;
                            TextView footerText = ViewBindings.findChildViewById(view, id);
                            if (footerText != null) {
                                id = ViewIds.page_header_logo;
                                ImageView logoImage = ViewBindings.findChildViewById(view, id);
                                if (logoImage != null) {
                                    // The root must be a ConstraintLayout for this cast to
                                    // succeed; otherwise a ClassCastException is thrown after
                                    // every child has been found.
                                    return new PageHeaderBinding((ConstraintLayout) view, titleText,
                                            subtitleText, actionButton, detailText, iconImage,
                                            footerText, logoImage);
                                }
                            }
                        }
                    }
                }
            }
        }
        // An id that cannot be resolved to a name here throws Resources.NotFoundException instead
        // of the NullPointerException below.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
