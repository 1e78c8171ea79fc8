/*
 * Binds a panel showing a rounded game icon, a name and a start button inside a TouchLinearLayout
 * root, which is exposed as container. bind is the only way to build it. It requires all three
 * children and throws naming the first one it cannot find.
 */
package app.livegame.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.commonui.view.TouchLinearLayout;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGamePanelBinding {
    public final TouchLinearLayout container;
    public final RoundCornerImageView gameIcon;
    public final TextView gameName;
    public final Button startBtn;

    /**
     * Parameter names differ from the fields: avatarImage is stored as gameIcon, nameText as
     * gameName and actionButton as startBtn. The last argument, not the first, becomes container.
     */
    private LiveGamePanelBinding(TouchLinearLayout root,
                                 RoundCornerImageView avatarImage,
                                 TextView nameText,
                                 Button actionButton,
                                 TouchLinearLayout rootContainer) {
        this.gameIcon = avatarImage;
        this.gameName = nameText;
        this.startBtn = actionButton;
        this.container = rootContainer;
    }

    /**
     * Looks up the avatar, then the name, then the panel action button, reassigning id before each
     * one. If the name is missing, for example, the message names nameText.
     */
    public static LiveGamePanelBinding bind(View root) {
        int id = LiveGameResIds.avatarImage;
        RoundCornerImageView avatarImage = ViewBindings.findChildViewById(root, id);
        if (avatarImage != null) {
            id = LiveGameResIds.nameText;
            TextView nameText = ViewBindings.findChildViewById(root, id);
            if (nameText != null) {
                id = LiveGameResIds.panelActionButton;
                Button actionButton = ViewBindings.findChildViewById(root, id);
                if (actionButton != null) {
                    // root is passed as both the first and the last argument, so container is the
                    // root view itself. The cast runs only after all three lookups succeed.
                    return new LiveGamePanelBinding((TouchLinearLayout) root,
                            avatarImage,
                            nameText,
                            actionButton,
                            (TouchLinearLayout) root);
                }
            }
        }
        // id still holds the resource of the lookup that returned null.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
