/*
 * Binds the broadcast item layout: a rounded root holding a barrier, a cover image, a container,
 * an action button and three text views. inflate creates the layout from ResourceIds.resourceId
 * and passes its root to bind, which needs all seven children and builds the binding only when
 * each one is found. Fields are then read directly, and the root is reached through getRootView.
 * The ids come from ItemIds, not from the shared ViewIds table used by the other bindings.
 */
package broadcast.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

import plugin.ItemIds;
import plugin.ResourceIds;

public final class BroadcastItemBinding {
    private final RoundCornerConstraintLayout rootView;

    public final ImageView cover;
    public final LinearLayout container;
    public final Button actionButton;
    public final TextView titleText;
    public final TextView subtitleText;

    private BroadcastItemBinding(RoundCornerConstraintLayout rootView, Barrier barrier, ImageView cover, LinearLayout container, Button actionButton, TextView titleText, TextView statusText, TextView subtitleText) {
        this.rootView = rootView;
        this.cover = cover;
        this.container = container;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public RoundCornerConstraintLayout getRootView() {
        return this.rootView;
    }

    /**
     * Lookups run barrier, cover, container, actionButton, titleText, statusText, subtitleText,
     * and id tracks the current step. If every view up to titleText exists but statusText does
     * not, the exception names ItemIds.statusText and the subtitle is never searched. The root
     * must be a RoundCornerConstraintLayout.
     */
    public static BroadcastItemBinding bind(View rootView) {
        int id;
        id = ItemIds.barrier;
        Barrier barrier = (Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (barrier != null) {
            id = ItemIds.cover;
            ImageView cover = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (cover != null) {
                id = ItemIds.container;
                LinearLayout container = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (container != null) {
                    id = ItemIds.actionButton;
                    Button actionButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (actionButton != null) {
                        id = ItemIds.titleText;
                        TextView titleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (titleText != null) {
                            id = ItemIds.statusText;
                            TextView statusText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                            if (statusText != null) {
                                id = ItemIds.subtitleText;
                                TextView subtitleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                if (subtitleText != null) {
                                    return new BroadcastItemBinding((RoundCornerConstraintLayout) rootView, barrier, cover, container, actionButton, titleText, statusText, subtitleText);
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

    /**
     * Short form with no parent: the view is inflated detached, with no parent to supply layout
     * parameters.
     */
    public static BroadcastItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates detached and attaches with addView afterwards, so parent must be non-null
     * when attachToParent is true.
     */
    public static BroadcastItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ResourceIds.resourceId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
