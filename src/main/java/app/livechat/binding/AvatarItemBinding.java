/*
 * Gives typed access to the three child views of an avatar row: a rounded avatar image, a small
 * icon and a text view held as nameView. inflateAndAttach inflates the row and delegates to bind,
 * which looks the children up one at a time and throws naming the first one absent. There is no
 * parentless inflate helper, so callers pass a parent or pass null with attachToParent false.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LayoutResources;

public final class AvatarItemBinding {

    private final ConstraintLayout root;
    public final RoundCornerImageView avatarView;
    public final ImageView iconView;
    /**
     * Looked up under the desc_text ID, which ImageTextSwitchBinding and SwitchItemBinding also
     * use for their description text.
     */
    public final TextView nameView;

    private AvatarItemBinding(
            ConstraintLayout root,
            RoundCornerImageView avatarView,
            ImageView iconView,
            TextView nameView) {
        this.root = root;
        this.avatarView = avatarView;
        this.iconView = iconView;
        this.nameView = nameView;
    }

    /**
     * The inflater receives parent with attach set to false, so layout params come from parent
     * while the addView call alone decides attachment. parent must be non-null when attachToParent
     * is true.
     */
    public static AvatarItemBinding inflateAndAttach(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.avatar_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AvatarItemBinding bind(View root) {
        // Each lookup reassigns id before it runs, so the throw at the end reports the first
        // missing view in the order avatar, icon, name.
        int id = LiveChatIds.avatar_view;
        RoundCornerImageView avatarView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (avatarView != null) {
            id = LiveChatIds.avatar_icon;
            ImageView iconView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (iconView != null) {
                id = LiveChatIds.desc_text;
                TextView nameView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (nameView != null) {
                    return new AvatarItemBinding(
                            (ConstraintLayout) root,
                            avatarView,
                            iconView,
                            nameView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
