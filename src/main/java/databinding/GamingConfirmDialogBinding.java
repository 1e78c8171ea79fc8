/*
 * Gives typed access to the gaming_confirm_dialog layout: an overlay FrameLayout, the message
 * text, an action row with two buttons, and a close icon. inflate creates the tree and optionally
 * attaches it. bind resolves all six children by id and stops at the first absent one with a
 * NullPointerException that names it. A returned binding has every field non-null, since each
 * lookup is checked before construction.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for its own layout. */
public final class GamingConfirmDialogBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final FrameLayout overlayLayout;
    @NonNull public final TextView messageText;
    @NonNull public final LinearLayout actionLayout;
    @NonNull public final Button firstButton;
    @NonNull public final Button secondButton;
    @NonNull public final ImageView closeButton;

    private GamingConfirmDialogBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout overlayLayout, @NonNull TextView messageText, @NonNull LinearLayout actionLayout, @NonNull Button firstButton, @NonNull Button secondButton, @NonNull ImageView closeButton) {
        this.rootView = rootView;
        this.overlayLayout = overlayLayout;
        this.messageText = messageText;
        this.actionLayout = actionLayout;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.closeButton = closeButton;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GamingConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the root's layout params from the XML are
        // not resolved against a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GamingConfirmDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so that inflate returns the layout's root itself, which bind
        // needs. The root is then added to the parent by hand. The parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.gaming_confirm_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GamingConfirmDialogBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: each failed lookup breaks out with id set to that view's id. When several
        // views are absent, this order decides which one is reported.
        missingId: {
            id = R.id.overlayLayout;
            FrameLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
            if (overlayLayout == null) {
                break missingId;
            }
            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }
            id = R.id.actionLayout;
            LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }
            id = R.id.firstButton;
            Button firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }
            id = R.id.secondButton;
            Button secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }
            id = R.id.closeButton;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }
            // Casting the root to FrameLayout fails with ClassCastException if bind is given a
            // view of another type.
            return new GamingConfirmDialogBinding((FrameLayout) rootView, overlayLayout, messageText, actionLayout, firstButton, secondButton, closeButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
