/*
 * Gives typed access to a progress dialog layout whose root is a RoundCornerConstraintLayout. bind
 * requires a button, a title, a ProgressBar, a ConstraintLayout Group and a message text. The
 * binding exposes the button, the title, the group and the root. The class has no inflate method,
 * so callers bind a view that already holds this layout.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

import app.wardrobe2.WardrobeResIds;

public final class ProgressDialogBinding {

    public final Button closeButton;

    public final Group contentGroup;

    public final TextView titleText;

    private final RoundCornerConstraintLayout rootView;

    /**
     * The ProgressBar and the second text view arrive from bind but are not stored; bind still
     * requires both to be present.
     */
    private ProgressDialogBinding(RoundCornerConstraintLayout root, Button button, TextView textView,
                                  ProgressBar progressBar, Group group, TextView title2) {
        this.rootView = root;
        this.closeButton = button;
        this.titleText = textView;
        this.contentGroup = group;
    }

    public RoundCornerConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The button is looked up under WardrobeResIds.confirmButton, the same id that
     * DetailPanelBinding uses for its confirm button, and it is stored here as closeButton. id is
     * set before each of the five lookups, so a missing ProgressBar after a found title yields a
     * message naming WardrobeResIds.progressBar.
     */
    public static ProgressDialogBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = WardrobeResIds.confirmButton;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button != null) {
                id = WardrobeResIds.progressTitle;
                TextView textView = ViewBindings.findChildViewById(rootView, id);
                if (textView != null) {
                    id = WardrobeResIds.progressBar;
                    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                    if (progressBar != null) {
                        id = WardrobeResIds.contentGroup;
                        Group group = ViewBindings.findChildViewById(rootView, id);
                        if (group != null) {
                            id = WardrobeResIds.progressMessage;
                            TextView title2 = ViewBindings.findChildViewById(rootView, id);
                            if (title2 != null) {
                                // The cast runs only after all five children are found; a root of
                                // another type throws ClassCastException.
                                return new ProgressDialogBinding((RoundCornerConstraintLayout) rootView, button, textView,
                                        progressBar, group, title2);
                            }
                            break missingId;
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
