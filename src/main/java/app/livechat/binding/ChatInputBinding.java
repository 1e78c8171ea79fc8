/*
 * Binds the chat input layout. inflate turns the layout into views and hands the root to bind,
 * which finds the edit field, the two images and the submit button by id and wraps them together
 * with the root. A missing child stops binding with a NullPointerException that names its id, so
 * callers get either a complete binding or none.
 */
package app.livechat.binding;

import com.netease.android.cloudgame.commonui.view.CountPromptEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for its own layout. */
public final class ChatInputBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final CountPromptEditText inputEdit;
    @NonNull public final ImageView imageLeft;
    @NonNull public final ImageView imageRight;
    @NonNull public final Button submitButton;

    /**
     * Private, so every instance comes from bind, which has already checked each child for null.
     */
    private ChatInputBinding(@NonNull ConstraintLayout rootView, @NonNull CountPromptEditText inputEdit, @NonNull ImageView imageLeft, @NonNull ImageView imageRight, @NonNull Button submitButton) {
        this.rootView = rootView;
        this.inputEdit = inputEdit;
        this.imageLeft = imageLeft;
        this.imageRight = imageRight;
        this.submitButton = submitButton;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChatInputBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's own layout_ attributes are not turned into layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChatInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates detached and then adds the view itself, because inflating with attach
        // set to true would return the parent rather than the layout root that bind needs.
        View root = inflater.inflate(R.layout.binding_chat_input, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChatInputBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so after any break it still holds the id of the first view
        // that was not found. For example, a layout without submitButton breaks with id equal to
        // R.id.submitButton.
        missingId: {
            id = R.id.inputEdit;
            CountPromptEditText inputEdit = ViewBindings.findChildViewById(rootView, id);
            if (inputEdit == null) {
                break missingId;
            }
            id = R.id.imageLeft;
            ImageView imageLeft = ViewBindings.findChildViewById(rootView, id);
            if (imageLeft == null) {
                break missingId;
            }
            id = R.id.imageRight;
            ImageView imageRight = ViewBindings.findChildViewById(rootView, id);
            if (imageRight == null) {
                break missingId;
            }
            id = R.id.submitButton;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }
            // The cast throws ClassCastException unless the layout root is a ConstraintLayout.
            return new ChatInputBinding((ConstraintLayout) rootView, inputEdit, imageLeft, imageRight, submitButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
