/*
 * Holds the label text and icon image of a badge layout whose root is a RoundCornerFrameLayout, so
 * callers reach them through final fields instead of repeated lookups. inflate builds the layout
 * from LiveGameLayouts.liveGameBadge and passes it to bind. bind checks the two children in a
 * fixed order and throws on the first one it cannot find.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGameBadgeBinding {
    public final RoundCornerFrameLayout root;
    public final TextView labelText;
    public final ImageView iconImage;

    private LiveGameBadgeBinding(RoundCornerFrameLayout root,
                                 RoundCornerFrameLayout rootContainer,
                                 TextView labelText,
                                 ImageView iconImage) {
        this.root = rootContainer;
        this.labelText = labelText;
        this.iconImage = iconImage;
    }

    /**
     * Casts root before any lookup, so a view of another type fails with ClassCastException rather
     * than the missing-view error. id always holds the resource being searched, so the thrown
     * message names the exact child that was absent; for example, if the label is found but the
     * icon is not, id is badgeIcon when the throw runs.
     */
    public static LiveGameBadgeBinding bind(View root) {
        RoundCornerFrameLayout rootLayout = (RoundCornerFrameLayout) root;
        int id = LiveGameResIds.badgeLabel;
        TextView labelText = ViewBindings.findChildViewById(root, id);
        if (labelText != null) {
            id = LiveGameResIds.badgeIcon;
            ImageView iconImage = ViewBindings.findChildViewById(root, id);
            if (iconImage != null) {
                return new LiveGameBadgeBinding(rootLayout, rootLayout, labelText, iconImage);
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the numeric id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    /**
     * Inflates with attachToParent false and then adds the view itself, so bind receives the
     * inflated root rather than the parent that inflate would return when attaching. When
     * attachToParent is true, parent must be non-null.
     */
    public static LiveGameBadgeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LiveGameLayouts.liveGameBadge, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
