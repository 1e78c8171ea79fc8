/*
 * Binds one settings row rooted in a ConstraintLayout: an avatar image, a name, a switch button, a
 * subtitle and a status text, all required. inflate creates the row without attaching it, adds it
 * to the parent on request, and then calls bind. bind resolves the five ids in order and throws a
 * NullPointerException naming the first one absent. The finished binding exposes the root through
 * getRoot and the children as public final fields.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGameSettingItemBinding {
    private final ConstraintLayout rootLayout;

    public final RoundCornerImageView avatarImage;

    public final TextView nameText;

    /**
     * The toggle for this row, found under the settingSwitch id. Any listener wiring is left to
     * whoever holds the binding.
     */
    public final SwitchButton switchButton;

    public final TextView subtitleText;

    public final TextView statusText;

    private LiveGameSettingItemBinding(ConstraintLayout root, RoundCornerImageView avatarImage, TextView nameText, SwitchButton switchButton, TextView subtitleText, TextView statusText) {
        this.rootLayout = root;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.switchButton = switchButton;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Lookup order is avatar, name, switch, subtitle, then status. A layout missing only
     * settingSubtitle throws after the switch lookup succeeds, and the status id is never checked.
     */
    public static LiveGameSettingItemBinding bind(View view) {
        int id = LiveGameResIds.settingAvatar;
        RoundCornerImageView avatarImage = ViewBindings.findChildViewById(view, id);
        if (avatarImage == null) {
            // getResourceName throws Resources.NotFoundException instead of building this message
            // if the id is not a known resource.
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.settingName;
        TextView nameText = ViewBindings.findChildViewById(view, id);
        if (nameText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.settingSwitch;
        SwitchButton switchButton = ViewBindings.findChildViewById(view, id);
        if (switchButton == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.settingSubtitle;
        TextView subtitleText = ViewBindings.findChildViewById(view, id);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.settingStatus;
        TextView statusText = ViewBindings.findChildViewById(view, id);
        if (statusText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The root is cast after all lookups. A root that is not a ConstraintLayout fails with
        // ClassCastException only once every child has been found.
        return new LiveGameSettingItemBinding((ConstraintLayout) view, avatarImage, nameText, switchButton, subtitleText, statusText);
    }

    public static LiveGameSettingItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater uses parent only for layout params. Attaching is done by addView on the
        // next lines, which needs a non-null parent when attachToParent is true.
        View view = inflater.inflate(LiveGameLayouts.liveGameSettingItem, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
