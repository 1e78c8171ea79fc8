/*
 * Binds a rounded card layout with a title, subtitle, icon, divider, label, cover image and a
 * badge text. inflate produces a detached root, optionally adds it to parent, and calls bind. bind
 * resolves eight views in order and throws an exception naming the first absent one. A
 * ConstraintLayout found under ViewIds.timeLayout must exist for binding to succeed, though the
 * constructor stores no reference to it.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

/**
 * Instances come only from bind, since the constructor is private.
 */
public final class RoundCornerCardBinding {
    private final RoundCornerConstraintLayout root;

    public final TextView titleText;

    public final TextView subtitleText;

    public final RoundCornerImageView iconImage;

    public final View divider;

    /**
     * Found under ViewIds.label.
     */
    public final TextView label;

    /**
     * Found under ViewIds.cover; the constructor receives it as image.
     */
    public final RoundCornerImageView coverImage;

    /**
     * Found under ViewIds.endText; the constructor receives it as newText.
     */
    public final TextView badgeText;

    private RoundCornerCardBinding(RoundCornerConstraintLayout root, TextView titleText,
            TextView subtitleText, RoundCornerImageView iconImage,
            ConstraintLayout timeLayout,
            View divider, TextView label, RoundCornerImageView image, TextView newText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.iconImage = iconImage;
        this.divider = divider;
        this.label = label;
        this.coverImage = image;
        this.badgeText = newText;
    }

    @NonNull
    public RoundCornerConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static RoundCornerCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached, so bind gets the card itself. addView then needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(LayoutIds.roundCornerCard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RoundCornerCardBinding bind(@NonNull View rootView) {
        // id is set before each lookup. A card lacking the label, say, reports ViewIds.label, and
        // the cover and badge are never searched for.
        int id;
        id = ViewIds.cardTitle;
        TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = ViewIds.subtitle;
            TextView subtitleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (subtitleText != null) {
                id = ViewIds.icon;
                RoundCornerImageView iconImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (iconImage != null) {
                    id = ViewIds.timeLayout;
                    ConstraintLayout timeLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (timeLayout != null) {
                        id = ViewIds.divider;
                        View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (divider != null) {
                            id = ViewIds.label;
                            TextView label = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                            if (label != null) {
                                id = ViewIds.cover;
                                RoundCornerImageView image = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                if (image != null) {
                                    id = ViewIds.endText;
                                    TextView newText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                    if (newText != null) {
                                        // rootView is cast only after all eight children are
                                        // found, so a root that is not a
                                        // RoundCornerConstraintLayout throws ClassCastException at
                                        // this point.
                                        return new RoundCornerCardBinding((RoundCornerConstraintLayout) rootView, titleText, subtitleText, iconImage, timeLayout, divider, label, image, newText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
