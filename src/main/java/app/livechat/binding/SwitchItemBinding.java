/*
 * Binds a row with a switch, a rounded avatar image, a name and a description. inflateAndAttach
 * inflates it and delegates to bind, which looks up the switch first and then the other three
 * views. bind throws on the first missing view, naming its resource. All view fields are public
 * and final, set once from the constructor.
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

/** ViewBinding wrapper for switch, image and labels. */
public final class SwitchItemBinding {

    private final ConstraintLayout root;
    public final SwitchButton switchButton;
    /**
     * Found under round_image, the same ID that ImageSwitchItemBinding and ImageTextSwitchBinding
     * use for their image.
     */
    public final RoundCornerImageView avatarView;
    public final TextView nameView;
    public final TextView descView;

    private SwitchItemBinding(
            ConstraintLayout root,
            SwitchButton switchButton,
            RoundCornerImageView avatarView,
            TextView nameView,
            TextView descView) {
        this.root = root;
        this.switchButton = switchButton;
        this.avatarView = avatarView;
        this.nameView = nameView;
        this.descView = descView;
    }

    /**
     * Parent gives layout params during inflation only. addView attaches the view when
     * attachToParent is true, which requires a non-null parent.
     */
    public static SwitchItemBinding inflateAndAttach(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.switch_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SwitchItemBinding bind(View root) {
        // Unlike ImageTextSwitchBinding, this binding reads the switch from switch_button and
        // checks it first. A layout using switch_toggle therefore fails here at once, with
        // switch_button in the message.
        int id = LiveChatIds.switch_button;
        SwitchButton switchButton = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (switchButton != null) {
            id = LiveChatIds.round_image;
            RoundCornerImageView avatarView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (avatarView != null) {
                id = LiveChatIds.name_text;
                TextView nameView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (nameView != null) {
                    id = LiveChatIds.desc_text;
                    TextView descView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (descView != null) {
                        return new SwitchItemBinding((ConstraintLayout) root, switchButton, avatarView, nameView, descView);
                    }
                }
            }
        }
        // Reached after any null lookup; id holds the ID that failed.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
