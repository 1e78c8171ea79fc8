/*
 * Binds the views of the pay bonus tip banner layout to typed fields so callers avoid
 * findViewById. inflate builds the layout detached, adds it to the parent only when asked, then
 * hands the root to bind. bind looks up twelve required child views one after another and throws
 * with the first missing view's resource name. Only the root, the banner body, the hour, minute
 * and second texts, the title and the close button are kept; the remaining views are checked for
 * but not stored.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudpc.R;

public final class PayBonusTipBannerBinding {
    /**
     * Root of the inflated layout, cast to ConstraintLayout in bind.
     */
    private final ConstraintLayout rootView;

    public final RoundCornerConstraintLayout bannerContent;

    public final TextView bonusExpiredHour;

    public final TextView bonusExpiredMinute;

    public final TextView bonusExpiredSecond;

    public final TextView bonusTitle;

    public final ImageView closeButton;

    /**
     * Receives every view bind found and keeps only those exposed as fields.
     */
    private PayBonusTipBannerBinding(ConstraintLayout rootView, RoundCornerConstraintLayout bannerContent, TextView bonusExpiredDividerHour, TextView bonusExpiredDividerMinute, TextView bonusExpiredHour, TextView bonusExpiredMinute, TextView bonusExpiredSecond, TextView bonusExpiredTitle, TextView bonusIcon, TextView bonusTitle, ImageView closeButton, View divider, ImageView jumpIcon) {
        this.rootView = rootView;
        this.bannerContent = bannerContent;
        this.bonusExpiredHour = bonusExpiredHour;
        this.bonusExpiredMinute = bonusExpiredMinute;
        this.bonusExpiredSecond = bonusExpiredSecond;
        this.bonusTitle = bonusTitle;
        this.closeButton = closeButton;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static PayBonusTipBannerBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it still names the view that
        // was not found.
        int id;
        // Each failed lookup breaks out of this labelled block; getting past its end means a view
        // is missing, while full success returns from inside.
        missingId: {
            id = R.id.banner_content;
            // findChildViewById searches under the root for the id and returns null when nothing
            // matches.
            RoundCornerConstraintLayout bannerContent = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bannerContent == null) {
                break missingId;
            }

            id = R.id.bonus_expired_divider_hour;
            TextView bonusExpiredDividerHour = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bonusExpiredDividerHour == null) {
                break missingId;
            }

            id = R.id.bonus_expired_divider_minute;
            TextView bonusExpiredDividerMinute = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bonusExpiredDividerMinute == null) {
                break missingId;
            }

            id = R.id.bonus_expired_hour;
            TextView bonusExpiredHour = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bonusExpiredHour == null) {
                break missingId;
            }

            id = R.id.bonus_expired_minute;
            TextView bonusExpiredMinute = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bonusExpiredMinute == null) {
                break missingId;
            }

            id = R.id.bonus_expired_second;
            TextView bonusExpiredSecond = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bonusExpiredSecond == null) {
                break missingId;
            }

            id = R.id.bonus_expired_title;
            TextView bonusExpiredTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bonusExpiredTitle == null) {
                break missingId;
            }

            id = R.id.bonus_icon;
            TextView bonusIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bonusIcon == null) {
                break missingId;
            }

            id = R.id.bonus_title;
            TextView bonusTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bonusTitle == null) {
                break missingId;
            }

            id = R.id.close_btn;
            ImageView closeButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.jump_icon;
            ImageView jumpIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (jumpIcon == null) {
                break missingId;
            }

            // The root is cast here, so a layout whose root is not a ConstraintLayout fails with
            // ClassCastException.
            return new PayBonusTipBannerBinding((ConstraintLayout) rootView, bannerContent,
                    bonusExpiredDividerHour, bonusExpiredDividerMinute, bonusExpiredHour,
                    bonusExpiredMinute, bonusExpiredSecond, bonusExpiredTitle, bonusIcon, bonusTitle,
                    closeButton, divider, jumpIcon);
        }
        // getResourceName turns the numeric id into its full package:type/name form, e.g. a
        // missing close button reports its close_btn entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PayBonusTipBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PayBonusTipBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root rather than the parent,
        // letting bind search inside it; a non-null parent still supplies layout params.
        View root = inflater.inflate(R.layout.main_ui_pay_bonus_tip_banner, parent, false);
        // attachToParent true with a null parent makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
