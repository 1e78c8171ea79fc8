/*
 * Binds a row with a rounded image, a title, a subtitle and a switch, resolving each child in that
 * order. inflateAndAttach inflates the row and calls bind. bind can also wrap an already inflated
 * view whose root is a ConstraintLayout. The first absent child stops bind with an exception
 * naming its resource.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LayoutResources;

public final class ImageTextSwitchBinding {

    private final ConstraintLayout root;
    public final RoundCornerImageView imageView;
    /**
     * Read from name_text, the same ID SwitchItemBinding uses for its name label.
     */
    public final TextView titleView;
    /**
     * Read from desc_text, which AvatarItemBinding and SwitchItemBinding also use.
     */
    public final TextView subtitleView;
    public final SwitchButton switchButton;

    private ImageTextSwitchBinding(
            ConstraintLayout root,
            RoundCornerImageView imageView,
            TextView titleView,
            TextView subtitleView,
            SwitchButton switchButton) {
        this.root = root;
        this.imageView = imageView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.switchButton = switchButton;
    }

    /**
     * Inflates with parent for layout params and attaches only through addView, so a null parent
     * is allowed only when attachToParent is false.
     */
    public static ImageTextSwitchBinding inflateAndAttach(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.image_text_switch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImageTextSwitchBinding bind(View root) {
        // The lookup order (image, title, subtitle, switch) decides which ID the exception names.
        // For example, if both desc_text and switch_toggle are missing, only desc_text is
        // reported, because bind stops at the first null.
        int id = LiveChatIds.round_image;
        RoundCornerImageView imageView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (imageView != null) {
            id = LiveChatIds.name_text;
            TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (titleView != null) {
                id = LiveChatIds.desc_text;
                TextView subtitleView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (subtitleView != null) {
                    id = LiveChatIds.switch_toggle;
                    SwitchButton switchButton = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (switchButton != null) {
                        return new ImageTextSwitchBinding(
                                (ConstraintLayout) root,
                                imageView,
                                titleView,
                                subtitleView,
                                switchButton);
                    }
                }
            }
        }
        // Reached only after a failed lookup.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
