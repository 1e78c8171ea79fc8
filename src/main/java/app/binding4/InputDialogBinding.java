/*
 * Binds an inflated dialog layout to typed view references. bind looks up six required children by
 * id in a fixed order and keeps four of them as public fields. It returns a binding only if every
 * lookup succeeds and the root is a ConstraintLayout; otherwise it throws.
 */
package app.binding4;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class InputDialogBinding {
    public final ImageView avatarImage;
    public final ImageView closeImage;
    public final TextView titleText;
    public final EditText inputField;

    /**
     * Receives every looked-up view but stores only the four public ones; the root, barrier and
     * rounded layout are required by bind yet not kept.
     */
    private InputDialogBinding(ConstraintLayout rootView, ImageView avatarImage, Barrier barrier,
            ImageView closeImage, TextView titleText, EditText inputField,
            RoundCornerConstraintLayout roundLayout) {
        this.avatarImage = avatarImage;
        this.closeImage = closeImage;
        this.titleText = titleText;
        this.inputField = inputField;
    }

    public static InputDialogBinding bind(View view) {
        // id is reassigned before each lookup, so when a lookup returns null it still holds that
        // view's id and the error below names exactly the first missing child.
        int id = dialogres.R_id.avatar_image;
        ImageView avatarImage = ViewBindings.findChildViewById(view, id);
        if (avatarImage != null) {
            id = dialogres.R_id.barrier;
            Barrier barrier = ViewBindings.findChildViewById(view, id);
            if (barrier != null) {
                id = dialogres.R_id.close_image;
                ImageView closeImage = ViewBindings.findChildViewById(view, id);
                if (closeImage != null) {
                    id = dialogres.R_id.title_text;
                    TextView titleText = ViewBindings.findChildViewById(view, id);
                    if (titleText != null) {
                        id = dialogres.R_id.input_field;
                        EditText inputField = ViewBindings.findChildViewById(view, id);
                        if (inputField != null) {
                            id = dialogres.R_id.round_layout;
                            RoundCornerConstraintLayout roundLayout =
                                    ViewBindings.findChildViewById(view, id);
                            if (roundLayout != null) {
                                // The cast throws ClassCastException if the root is another view
                                // type, even when every child was found.
                                return new InputDialogBinding((ConstraintLayout) view, avatarImage,
                                        barrier, closeImage, titleText, inputField, roundLayout);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
