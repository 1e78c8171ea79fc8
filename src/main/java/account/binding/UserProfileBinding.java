/*
 * Binds the user profile layout, whose ConstraintLayout root must contain an avatar, name, level
 * and id texts, a marker container, a banner image and a description. inflate creates the view
 * detached, optionally adds it to the parent, then hands it to bind. bind checks those seven
 * children in order and throws with the first missing id. The avatar, the four texts, the banner
 * and the root are exposed as fields.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;
import com.netease.android.cloudgame.view.AvatarView;

import androidx.viewbinding.ViewBindings;

public final class UserProfileBinding {
    private final ConstraintLayout root;
    public final ShapeableImageView bannerImage;

    public final TextView descriptionText;

    public final TextView idText;

    public final TextView levelText;

    public final TextView nameText;

    public final AvatarView avatarView;

    /**
     * markerContainer is checked by bind but kept in no field; the argument order is avatar, name,
     * level, marker, id, banner, description, the same order bind uses.
     */
    private UserProfileBinding(ConstraintLayout root, AvatarView avatarView, TextView nameText,
                               TextView levelText, FrameLayout markerContainer, TextView idText,
                               ShapeableImageView bannerImage, TextView descriptionText) {
        this.root = root;
        this.avatarView = avatarView;
        this.nameText = nameText;
        this.levelText = levelText;
        this.idText = idText;
        this.bannerImage = bannerImage;
        this.descriptionText = descriptionText;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Only the three-argument form exists here; attachToParent true needs a non-null parent,
     * because addView is called on it directly.
     */
    public static UserProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.userProfileLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        UserProfileBinding binding = bind(root);
        return binding;
    }

    /**
     * Each lookup runs only when the previous one succeeded, so if both name and level are absent
     * the message names profileName, the earlier of the two.
     */
    public static UserProfileBinding bind(View view) {
        int id;

        id = IdRes.profileAvatar;
        AvatarView avatarView = (AvatarView) ViewBindings.findChildViewById(view, id);
        if (avatarView != null) {
            id = IdRes.profileName;
            TextView nameText = (TextView) ViewBindings.findChildViewById(view, id);
            if (nameText != null) {
                id = IdRes.profileLevel;
                TextView levelText = (TextView) ViewBindings.findChildViewById(view, id);
                if (levelText != null) {
                    id = IdRes.profileMarkerContainer;
                    FrameLayout markerLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
                    if (markerLayout != null) {
                        id = IdRes.profileId;
                        TextView idText = (TextView) ViewBindings.findChildViewById(view, id);
                        if (idText != null) {
                            id = IdRes.profileBanner;
                            // ShapeableImageView comes from the Material Components library; a
                            // plain ImageView under this id fails the cast with ClassCastException
                            // instead of reaching the missing-view message.
                            ShapeableImageView bannerImage = (ShapeableImageView) ViewBindings.findChildViewById(view, id);
                            if (bannerImage != null) {
                                id = IdRes.profileDescription;
                                TextView descriptionText = (TextView) ViewBindings.findChildViewById(view, id);
                                if (descriptionText != null) {
                                    return new UserProfileBinding((ConstraintLayout) view,
                                            avatarView, nameText, levelText, markerLayout, idText,
                                            bannerImage, descriptionText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resolves the numeric id to its package:type/entry name for the exception text.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
