/*
 * Binds a settings-style row with a rounded image, a title, a switch and a summary text.
 * inflateAndAttach inflates the row and hands it to bind, which resolves the four children in that
 * order and throws naming the first one not found. The row root must be a ConstraintLayout, since
 * bind casts it.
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

public final class ImageSwitchItemBinding {

    private final ConstraintLayout root;
    public final RoundCornerImageView imageView;
    public final TextView titleView;
    public final SwitchButton switchButton;
    /**
     * Found under summary_text. ImageTextSwitchBinding, by contrast, reads its description text
     * from desc_text.
     */
    public final TextView descView;

    private ImageSwitchItemBinding(
            ConstraintLayout root,
            RoundCornerImageView imageView,
            TextView titleView,
            SwitchButton switchButton,
            TextView descView) {
        this.root = root;
        this.imageView = imageView;
        this.titleView = titleView;
        this.switchButton = switchButton;
        this.descView = descView;
    }

    /**
     * There is no parentless inflate overload here; pass null and false to skip attachment. With
     * attachToParent true, parent must be non-null.
     */
    public static ImageSwitchItemBinding inflateAndAttach(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.image_switch_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImageSwitchItemBinding bind(View root) {
        // round_image and switch_toggle are also looked up by ImageTextSwitchBinding. id is
        // reassigned before each lookup, so the exception names, for example, switch_toggle when
        // the image and title exist but the switch does not.
        int id = LiveChatIds.round_image;
        RoundCornerImageView imageView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (imageView != null) {
            id = LiveChatIds.title_text;
            TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (titleView != null) {
                id = LiveChatIds.switch_toggle;
                SwitchButton switchButton = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (switchButton != null) {
                    id = LiveChatIds.summary_text;
                    TextView descView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (descView != null) {
                        return new ImageSwitchItemBinding(
                                (ConstraintLayout) root,
                                imageView,
                                titleView,
                                switchButton,
                                descView);
                    }
                }
            }
        }
        // Thrown only after a null lookup; the root's Resources turn id into a name.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
