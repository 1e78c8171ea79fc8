/*
 * Wraps a dialog content view that is already inflated; the class offers only bind, so the caller
 * supplies the tree. bind finds the remark EditText, the confirm Button and the close ImageView by
 * id, in that order, and throws naming the first one not found. The root stays a plain View, so no
 * cast is made and any root layout type is accepted.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for the layout its dialog sets as content. */
public final class DialogRemarkBinding {
    @NonNull private final View rootView;
    @NonNull public final EditText remarkInput;
    @NonNull public final Button confirmButton;
    @NonNull public final ImageView closeButton;

    private DialogRemarkBinding(@NonNull View rootView, @NonNull EditText remarkInput, @NonNull Button confirmButton, @NonNull ImageView closeButton) {
        this.rootView = rootView;
        this.remarkInput = remarkInput;
        this.confirmButton = confirmButton;
        this.closeButton = closeButton;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRemarkBinding bind(@NonNull View rootView) {
        int id;
        // On a break, id still holds the id just tried, which the message then resolves to a name.
        // For example, an absent confirmButton stops the search before closeButton is looked for.
        missingId: {
            id = R.id.remarkInput;
            EditText remarkInput = ViewBindings.findChildViewById(rootView, id);
            if (remarkInput == null) {
                break missingId;
            }
            id = R.id.confirmButton;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }
            id = R.id.closeButton;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }
            return new DialogRemarkBinding(rootView, remarkInput, confirmButton, closeButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
