/*
 * Binds a panel whose root is a rounded constraint layout, with typed fields for an icon, a title,
 * an action button and a subtitle. The constructor is private, so the static bind method is the
 * only way to get an instance. It either returns a binding with all four children set or throws.
 */
package app.binding.button;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ids.button.ButtonIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

public final class ButtonPanelBinding {
    public final ImageView iconView;
    public final TextView titleView;
    public final RoundCornerButton actionButton;
    public final TextView subtitleView;

    private ButtonPanelBinding(RoundCornerConstraintLayout root, ImageView iconView, TextView titleView, RoundCornerConstraintLayout rootLayout, RoundCornerButton actionButton, TextView subtitleView) {
        this.iconView = iconView;
        this.titleView = titleView;
        this.actionButton = actionButton;
        this.subtitleView = subtitleView;
    }

    /**
     * Children are looked up in a fixed order: icon, title, button, subtitle. The id is reassigned
     * before each lookup, so when one is missing, id still holds that view's id. For example, if
     * the icon and title exist but the button does not, the exception names the button's resource.
     * The root is cast to RoundCornerConstraintLayout only after the first two are found; another
     * root type then fails with ClassCastException.
     */
    public static ButtonPanelBinding bind(View rootView) {
        int id = ButtonIds.iconId;
        ImageView iconView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (iconView != null) {
            id = ButtonIds.titleId;
            TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                RoundCornerConstraintLayout rootLayout = (RoundCornerConstraintLayout) rootView;
                id = ButtonIds.actionButtonId;
                RoundCornerButton actionButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (actionButton != null) {
                    id = ButtonIds.subtitleId;
                    TextView subtitleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (subtitleView != null) {
                        return new ButtonPanelBinding(rootLayout, iconView, titleView, rootLayout, actionButton, subtitleView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
