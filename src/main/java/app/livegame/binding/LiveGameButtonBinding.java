/*
 * Exposes the action button, icon and two text views of a button layout whose root is a
 * ConstraintLayout. inflate creates the view from LiveGameLayouts.liveGameButton and hands it to
 * bind. bind finds the four children in sequence and throws on the first missing one, naming its
 * resource.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGameButtonBinding {
    public final RoundCornerButton actionButton;
    public final ImageView iconImage;
    public final TextView labelText;
    public final TextView valueText;

    private LiveGameButtonBinding(ConstraintLayout root,
                                  RoundCornerButton actionButton,
                                  ImageView iconImage,
                                  TextView labelText,
                                  TextView valueText) {
        this.actionButton = actionButton;
        this.iconImage = iconImage;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    /**
     * Lookups run in the order action button, icon, label, value, and each one reassigns id before
     * searching. If the label lookup returns null, id still holds labelText, so the exception
     * names that resource and the value view is never searched. ViewBindings.findChildViewById
     * looks only among the children of root, not at root itself.
     */
    public static LiveGameButtonBinding bind(View root) {
        int id = LiveGameResIds.actionButton;
        RoundCornerButton actionButton = ViewBindings.findChildViewById(root, id);
        if (actionButton != null) {
            id = LiveGameResIds.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(root, id);
            if (iconImage != null) {
                id = LiveGameResIds.labelText;
                TextView labelText = ViewBindings.findChildViewById(root, id);
                if (labelText != null) {
                    id = LiveGameResIds.valueText;
                    TextView valueText = ViewBindings.findChildViewById(root, id);
                    if (valueText != null) {
                        // The root is cast only after all four children are found, so a root of
                        // the wrong type surfaces here as ClassCastException rather than as a
                        // missing-view error.
                        return new LiveGameButtonBinding((ConstraintLayout) root,
                                actionButton,
                                iconImage,
                                labelText,
                                valueText);
                    }
                }
            }
        }
        // Reached when any of the four lookups fails; the message uses the id of that failed
        // lookup.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    /**
     * Inflates without attaching and then adds the view by hand, so bind always gets the inflated
     * root itself. A true attachToParent with a null parent fails at addView.
     */
    public static LiveGameButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LiveGameLayouts.liveGameButton, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
