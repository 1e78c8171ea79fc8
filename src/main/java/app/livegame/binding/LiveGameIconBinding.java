/*
 * Holds typed references to an icon item rooted in a ConstraintLayout: an image, a title and a
 * switch image, all required. bind looks them up in that order and throws a NullPointerException
 * naming the first id it cannot find. It then builds the object with the root cast to
 * ConstraintLayout.
 */
package app.livegame.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGameIconBinding {
    private final ConstraintLayout rootLayout;

    public final ImageView iconImage;

    public final TextView titleText;

    /**
     * This is the root itself, not a child. It and getRoot return the same object.
     */
    public final ConstraintLayout contentLayout;

    public final SwitchImageView switchImage;

    private LiveGameIconBinding(ConstraintLayout root, ImageView iconImage, TextView titleText, ConstraintLayout contentLayout, SwitchImageView switchImage) {
        this.rootLayout = root;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.switchImage = switchImage;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static LiveGameIconBinding bind(View view) {
        int id = LiveGameResIds.iconImage;
        ImageView iconImage = ViewBindings.findChildViewById(view, id);
        if (iconImage == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.iconTitle;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The cast sits between lookups. A root that is not a ConstraintLayout fails with
        // ClassCastException after the image and title lookups succeed, and before the switch
        // lookup runs.
        ConstraintLayout contentLayout = (ConstraintLayout) view;

        id = LiveGameResIds.iconSwitch;
        SwitchImageView switchImage = ViewBindings.findChildViewById(view, id);
        if (switchImage == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The view is cast a second time for the root argument, which is the same object as
        // contentLayout.
        return new LiveGameIconBinding((ConstraintLayout) view, iconImage, titleText, contentLayout, switchImage);
    }
}
