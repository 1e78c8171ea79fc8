/*
 * Binds a status panel layout to typed fields by looking up fourteen children by id, in a fixed
 * order, inside the given root. bind returns a binding only when every lookup finds a view and the
 * root is a ConstraintLayout. Otherwise it throws, naming the first id that came back null. Eleven
 * of the views are exposed as public fields, while the barrier and two text views are required but
 * not kept.
 */
package app.status;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import statusres.R_id;

import androidx.viewbinding.ViewBindings;

public final class PanelStatusBinding {
    /**
     * Fields are final and set once in the constructor, so a binding always points at the views
     * found when it was built.
     */
    public final CheckBox checkBox;
    public final TextView subtitleText;
    public final Button actionButton;
    public final TextView messageText;
    public final TextView detailText;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final Space topSpace;
    public final Space bottomSpace;
    public final TextView hintText;
    public final TextView footerText;

    /**
     * Parameter order matches the argument order in bind; since many are TextView, swapping two of
     * them still compiles and silently misroutes fields.
     */
    private PanelStatusBinding(ConstraintLayout rootView, Barrier barrier, CheckBox checkBox,
            TextView subtitleText, Button actionButton, TextView messageText, TextView detailText,
            TextView statusText, ProgressBar progressBar, Space topSpace, Space bottomSpace,
            TextView hintText, TextView unusedText1, TextView unusedText2, TextView footerText) {
        this.checkBox = checkBox;
        this.subtitleText = subtitleText;
        this.actionButton = actionButton;
        this.messageText = messageText;
        this.detailText = detailText;
        this.statusText = statusText;
        this.progressBar = progressBar;
        this.topSpace = topSpace;
        this.bottomSpace = bottomSpace;
        this.hintText = hintText;
        this.footerText = footerText;
    }

    public static PanelStatusBinding bind(View view) {
        // The barrier is checked first, so a layout lacking it fails naming the barrier even if
        // the other thirteen views exist.
        int id = R_id.barrier;
        Barrier barrier = ViewBindings.findChildViewById(view, id);
        if (barrier != null) {
            id = R_id.check_box;
            CheckBox checkBox = ViewBindings.findChildViewById(view, id);
            if (checkBox != null) {
                id = R_id.subtitle_text;
                TextView subtitleText = ViewBindings.findChildViewById(view, id);
                if (subtitleText != null) {
                    id = R_id.action_button;
                    Button actionButton = ViewBindings.findChildViewById(view, id);
                    if (actionButton != null) {
                        id = R_id.message_text;
                        TextView messageText = ViewBindings.findChildViewById(view, id);
                        if (messageText != null) {
                            id = R_id.detail_text;
                            TextView detailText = ViewBindings.findChildViewById(view, id);
                            if (detailText != null) {
                                id = R_id.status_text;
                                TextView statusText = ViewBindings.findChildViewById(view, id);
                                if (statusText != null) {
                                    id = R_id.progress_bar;
                                    ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
                                    if (progressBar != null) {
                                        id = R_id.top_space;
                                        Space topSpace = ViewBindings.findChildViewById(view, id);
                                        if (topSpace != null) {
                                            id = R_id.bottom_space;
                                            Space bottomSpace = ViewBindings.findChildViewById(view, id);
                                            if (bottomSpace != null) {
                                                id = R_id.hint_text;
                                                TextView hintText = ViewBindings.findChildViewById(view, id);
                                                if (hintText != null) {
                                                    // These two text views must exist for bind to
                                                    // succeed, although the binding keeps no reference
                                                    // to them.
                                                    id = R_id.unused_text_1;
                                                    TextView unusedText1 = ViewBindings.findChildViewById(view, id);
                                                    if (unusedText1 != null) {
                                                        id = R_id.unused_text_2;
                                                        TextView unusedText2 = ViewBindings.findChildViewById(view, id);
                                                        if (unusedText2 != null) {
                                                            id = R_id.footer_text;
                                                            TextView footerText = ViewBindings.findChildViewById(view, id);
                                                            if (footerText != null) {
                                                                // Arguments line up with the constructor's
                                                                // positions: hintText is twelfth, then the two text
                                                                // views that are discarded, then footerText
                                                                // fifteenth and last.
                                                                return new PanelStatusBinding((ConstraintLayout) view, barrier,
                                                                        checkBox, subtitleText, actionButton, messageText,
                                                                        detailText, statusText, progressBar, topSpace,
                                                                        bottomSpace, hintText, unusedText1, unusedText2,
                                                                        footerText);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id here is the lookup that returned null; e.g. a missing progress_bar stops the chain at
        // the eighth lookup, and the message reads "Missing required view with ID: " followed by
        // its full resource name.
        String missingId = view.getResources().getResourceName(id);
        // NullPointerException is unchecked, so callers need no throws clause and an incomplete
        // layout crashes unless it is caught.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
