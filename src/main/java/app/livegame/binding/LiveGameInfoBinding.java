/*
 * Collects seven child views of an info card: title, rounded cover image, divider, a
 * ConstraintLayout Group, subtitle, date and time. bind resolves them in that order and throws
 * naming the first missing resource. The root ConstraintLayout is stored both as the private root
 * returned by getRoot and as the public infoLayout. There is no inflate method, so callers must
 * pass a view that is already inflated.
 */
package app.livegame.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGameInfoBinding {
    private final ConstraintLayout root;
    public final TextView titleText;
    public final RoundCornerImageView coverImage;
    public final View divider;
    public final Group infoGroup;
    public final TextView subtitleText;
    public final TextView dateText;
    public final TextView timeText;
    public final ConstraintLayout infoLayout;

    private LiveGameInfoBinding(ConstraintLayout root,
                                TextView titleText,
                                RoundCornerImageView coverImage,
                                View divider,
                                Group infoGroup,
                                TextView subtitleText,
                                TextView dateText,
                                TextView timeText,
                                ConstraintLayout infoLayout) {
        this.root = root;
        this.titleText = titleText;
        this.coverImage = coverImage;
        this.divider = divider;
        this.infoGroup = infoGroup;
        this.subtitleText = subtitleText;
        this.dateText = dateText;
        this.timeText = timeText;
        this.infoLayout = infoLayout;
    }

    /**
     * Each step sets id and then searches only among root's children. The whole chain has to
     * succeed before anything is built. With seven steps, a null at the fifth (subtitle) leaves id
     * at infoSubtitle, and the date and time are never searched.
     */
    public static LiveGameInfoBinding bind(View root) {
        int id = LiveGameResIds.infoTitle;
        TextView titleText = ViewBindings.findChildViewById(root, id);
        if (titleText != null) {
            id = LiveGameResIds.infoCover;
            RoundCornerImageView coverImage = ViewBindings.findChildViewById(root, id);
            if (coverImage != null) {
                id = LiveGameResIds.infoDivider;
                // The divider is typed as plain View, so any view class carrying that id is
                // accepted.
                View divider = ViewBindings.findChildViewById(root, id);
                if (divider != null) {
                    id = LiveGameResIds.infoGroup;
                    // Group is a ConstraintLayout helper that acts on the views it references.
                    // Here it is located and required like any other child.
                    Group infoGroup = ViewBindings.findChildViewById(root, id);
                    if (infoGroup != null) {
                        id = LiveGameResIds.infoSubtitle;
                        TextView subtitleText = ViewBindings.findChildViewById(root, id);
                        if (subtitleText != null) {
                            id = LiveGameResIds.infoDate;
                            TextView dateText = ViewBindings.findChildViewById(root, id);
                            if (dateText != null) {
                                id = LiveGameResIds.infoTime;
                                TextView timeText = ViewBindings.findChildViewById(root, id);
                                if (timeText != null) {
                                    // root is passed twice, as the private root and as infoLayout,
                                    // so getRoot() and infoLayout refer to the same view. The cast
                                    // runs only once every lookup has succeeded.
                                    return new LiveGameInfoBinding((ConstraintLayout) root,
                                            titleText,
                                            coverImage,
                                            divider,
                                            infoGroup,
                                            subtitleText,
                                            dateText,
                                            timeText,
                                            (ConstraintLayout) root);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message comes from getResourceName on the id of the failed lookup.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    /**
     * The same object as infoLayout.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
