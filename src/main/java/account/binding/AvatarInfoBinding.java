/*
 * Binds a ConstraintLayout-rooted layout that shows an avatar image, a badge image and several
 * text views. inflate creates the layout without attaching it, optionally adds it to the parent,
 * and passes the root to bind. bind resolves nine ids in order, stops at the first missing child
 * and reports it through a NullPointerException carrying the resource name. The barrier, label
 * text and avatar frame must exist for bind to succeed, although no field exposes them.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class AvatarInfoBinding {

    private final ConstraintLayout rootView;

    public final RoundCornerImageView avatar;

    /**
     * Holds the TextView found at IdRes.avatarName. The lookup id and the field name differ.
     */
    public final TextView nameText;

    /**
     * avatar and avatarBadge are both RoundCornerImageView, so the casts at their lookups throw
     * ClassCastException if the layout puts a plain ImageView at either id.
     */
    public final RoundCornerImageView avatarBadge;

    public final TextView statusText;

    public final TextView detailText;

    public final TextView actionText;

    private AvatarInfoBinding(ConstraintLayout rootView,
            Barrier barrier, TextView labelText, FrameLayout avatarFrame,
            RoundCornerImageView avatar, TextView nameText,
            RoundCornerImageView avatarBadge, TextView statusText, TextView detailText,
            TextView actionText) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.nameText = nameText;
        this.avatarBadge = avatarBadge;
        this.statusText = statusText;
        this.detailText = detailText;
        this.actionText = actionText;
    }

    public static AvatarInfoBinding bind(View rootView) {
        int id = 0;
        // Each lookup leaves the block with the id of the first missing view.
        missingView: {
            Barrier barrier;
            id = IdRes.avatarBarrier;
            // The barrier is checked first, so when several children are missing the error names
            // this id before any later one.
            barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                // Missing required view.
                break missingView;
            }
            TextView labelText;
            id = IdRes.labelText;
            labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                // Missing required view.
                break missingView;
            }
            FrameLayout avatarFrame;
            id = IdRes.avatarFrame;
            avatarFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (avatarFrame == null) {
                // Missing required view.
                break missingView;
            }
            RoundCornerImageView avatar;
            id = IdRes.avatar;
            // The cast runs on the raw result. A null passes through the cast unchanged and is
            // caught by the check below.
            avatar = (RoundCornerImageView) ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                // Missing required view.
                break missingView;
            }
            TextView nameText;
            id = IdRes.avatarName;
            nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                // Missing required view.
                break missingView;
            }
            RoundCornerImageView avatarBadge;
            id = IdRes.avatarBadge;
            avatarBadge = (RoundCornerImageView) ViewBindings.findChildViewById(rootView, id);
            if (avatarBadge == null) {
                // Missing required view.
                break missingView;
            }
            TextView statusText;
            id = IdRes.statusText;
            statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                // Missing required view.
                break missingView;
            }
            TextView detailText;
            id = IdRes.detailText;
            detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                // Missing required view.
                break missingView;
            }
            TextView actionText;
            id = IdRes.actionText;
            actionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                // Missing required view.
                break missingView;
            }
            // All nine children were found. The constructor keeps the six that have public fields.
            return new AvatarInfoBinding(
                    (ConstraintLayout) rootView,
                    barrier,
                    labelText,
                    avatarFrame,
                    avatar,
                    nameText,
                    avatarBadge,
                    statusText,
                    detailText,
                    actionText);
        }
        // Example: with avatarBadge missing, the five earlier lookups pass, id is
        // IdRes.avatarBadge at the break, and the exception message ends with that id's resource
        // name.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException(
                "Missing required view with ID: ".concat(name));
    }

    /**
     * parent may be null only when attachToParent is false, because addView is called on it. When
     * given, parent only supplies layout params, since inflate is told not to attach. If bind
     * throws after addView, the root stays in parent.
     */
    public static AvatarInfoBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.avatarInfoLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same ConstraintLayout reference that bind received.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
