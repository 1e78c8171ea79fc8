/*
 * Binds a row made of an icon, a divider and a label. inflateAndAttach inflates the row and calls
 * bind, which looks up the three children in that order and throws naming the first one missing.
 * The root view is exposed twice: as root through getRoot and as the public contentLayout field.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LayoutResources;

/** ViewBinding for simple image/label row item. */
public final class ImageViewBinding {

    private final ConstraintLayout root;
    public final ImageView iconView;
    /**
     * Typed as plain View, so any view type under the divider ID is accepted.
     */
    public final View dividerView;
    public final TextView labelView;
    /**
     * Always the same object as root, so changes made through one are seen through the other.
     */
    public final ConstraintLayout contentLayout;

    private ImageViewBinding(
            ConstraintLayout root,
            ImageView iconView,
            View dividerView,
            TextView labelView,
            ConstraintLayout contentLayout) {
        this.root = root;
        this.iconView = iconView;
        this.dividerView = dividerView;
        this.labelView = labelView;
        this.contentLayout = contentLayout;
    }

    /**
     * Parent gives layout params during inflation. addView alone attaches the view, and it needs
     * parent to be non-null when attachToParent is true.
     */
    public static ImageViewBinding inflateAndAttach(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.image_view_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImageViewBinding bind(View root) {
        // Lookup order is icon, divider, label. id is reassigned before each lookup, so the
        // message names the first absent child: for example divider when the icon exists but the
        // divider does not.
        int id = LiveChatIds.icon_image;
        ImageView iconView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (iconView != null) {
            id = LiveChatIds.divider;
            View dividerView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (dividerView != null) {
                id = LiveChatIds.label_text;
                TextView labelView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (labelView != null) {
                    // The root layout doubles as the content layout.
                    ConstraintLayout layout = (ConstraintLayout) root;
                    return new ImageViewBinding(
                            layout,
                            iconView,
                            dividerView,
                            labelView,
                            layout);
                }
            }
        }
        // Only reached when a lookup returned null, so the ConstraintLayout cast is never
        // attempted for an incomplete layout.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
