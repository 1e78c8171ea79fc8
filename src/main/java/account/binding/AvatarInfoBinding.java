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
import com.netease.android.cloudgame.plugin.account.LayoutRes2;

/**
 * Binding for the avatar info layout. Fields hold only the views callers use, and each one is
 * non-null after bind.
 */
public final class AvatarInfoBinding {

    private final ConstraintLayout rootView;

    public final RoundCornerImageView avatar;

    public final TextView nameText;

    public final RoundCornerImageView avatarBadge;

    public final TextView statusText;

    public final TextView detailText;

    public final TextView actionText;

    /**
     * Parameters follow the lookup order in bind, including views that are looked up but not
     * stored.
     */
    private AvatarInfoBinding(ConstraintLayout ConstraintLayout,
            Barrier barrier, TextView textView, FrameLayout frameLayout,
            RoundCornerImageView roundCornerImageView, TextView textView2,
            RoundCornerImageView roundCornerImageView2, TextView textView5, TextView textView6,
            TextView textView7) {
        this.rootView = ConstraintLayout;
        this.avatar = roundCornerImageView;
        this.nameText = textView2;
        this.avatarBadge = roundCornerImageView2;
        this.statusText = textView5;
        this.detailText = textView6;
        this.actionText = textView7;
    }

    /**
     * Every lookup is required, including helper views. The first id that finds nothing ends the
     * block, and its name goes into the thrown exception.
     */
    public static AvatarInfoBinding bind(View rootView) {
        int id = 0;
        // Each lookup leaves the block with the id of the first missing view.
        missingView: {
            Barrier barrier;
            id = IdRes.avatarBarrier;
            // A Barrier has no drawing of its own, but it is still a view with an id. Its absence
            // fails the bind like any other view.
            barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                // Missing required view.
                break missingView;
            }
            TextView textView;
            id = IdRes.labelText;
            textView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                // Missing required view.
                break missingView;
            }
            FrameLayout frameLayout;
            id = IdRes.avatarFrame;
            frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                // Missing required view.
                break missingView;
            }
            RoundCornerImageView roundCornerImageView;
            id = IdRes.avatar;
            // Both avatar and avatarBadge are RoundCornerImageView. Swapping their ids in the
            // layout would still pass these casts, so order matters only through the ids.
            roundCornerImageView = (RoundCornerImageView) ViewBindings.findChildViewById(rootView, id);
            if (roundCornerImageView == null) {
                // Missing required view.
                break missingView;
            }
            TextView textView2;
            id = IdRes.avatarName;
            textView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                // Missing required view.
                break missingView;
            }
            RoundCornerImageView roundCornerImageView2;
            id = IdRes.avatarBadge;
            roundCornerImageView2 = (RoundCornerImageView) ViewBindings.findChildViewById(rootView, id);
            if (roundCornerImageView2 == null) {
                // Missing required view.
                break missingView;
            }
            TextView textView5;
            id = IdRes.statusText;
            textView5 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                // Missing required view.
                break missingView;
            }
            TextView textView6;
            id = IdRes.detailText;
            textView6 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView6 == null) {
                // Missing required view.
                break missingView;
            }
            TextView textView7;
            id = IdRes.actionText;
            textView7 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView7 == null) {
                // Missing required view.
                break missingView;
            }
            return new AvatarInfoBinding(
                    (ConstraintLayout) rootView,
                    barrier,
                    textView,
                    frameLayout,
                    roundCornerImageView,
                    textView2,
                    roundCornerImageView2,
                    textView5,
                    textView6,
                    textView7);
        }
        // Reached only through a break, so id is never the initial 0 here.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException(
                "Missing required view with ID: ".concat(name));
    }

    public static AvatarInfoBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean z) {
        // Inflated with attachToRoot false. The returned root, not the parent, is what bind casts
        // to ConstraintLayout.
        View inflate = layoutInflater.inflate(LayoutRes2.avatarInfoLayout, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
