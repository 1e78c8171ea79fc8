/*
 * Binds a form layout holding a plain EditText, a CountPromptEditText and a submit button. The
 * layout also has a label and a count text, which bind requires but the binding does not keep.
 * inflate and inflateAndAttach inflate the layout and call bind, which checks five children in
 * order and throws on the first one absent. Callers who need the label or count text must look
 * them up from getRoot.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.CountPromptEditText;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LayoutResources;

public final class CountPromptInputBinding {

    private final ConstraintLayout root;
    public final EditText editText;
    public final CountPromptEditText countEditText;
    public final Button submitButton;

    /**
     * Accepts textView and countTextView but assigns neither, so the object holds only root,
     * editText, countEditText and submitButton.
     */
    private CountPromptInputBinding(
            ConstraintLayout root,
            EditText editText,
            TextView textView,
            CountPromptEditText countEditText,
            TextView countTextView,
            Button submitButton) {
        this.root = root;
        this.editText = editText;
        this.countEditText = countEditText;
        this.submitButton = submitButton;
    }

    public static CountPromptInputBinding inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    /**
     * Parent supplies layout params only. Attachment happens through addView, which needs a
     * non-null parent when attachToParent is true.
     */
    public static CountPromptInputBinding inflateAndAttach(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.count_prompt_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CountPromptInputBinding bind(View root) {
        // Lookup order is edit text, label, counting edit text, count text, submit button. id
        // tracks the current lookup, so the exception names whichever is missing first: for
        // example count_text if the first three exist and it does not.
        int id = LiveChatIds.edit_text;
        EditText editText = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (editText != null) {
            id = LiveChatIds.edit_text_label;
            // Required even though it is not stored: a layout lacking this label makes bind throw.
            TextView textView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (textView != null) {
                id = LiveChatIds.count_prompt_edit_text;
                CountPromptEditText countEditText = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (countEditText != null) {
                    id = LiveChatIds.count_text;
                    TextView countTextView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (countTextView != null) {
                        id = LiveChatIds.submit_button;
                        Button submitButton = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                        if (submitButton != null) {
                            return new CountPromptInputBinding(
                                    (ConstraintLayout) root,
                                    editText,
                                    textView,
                                    countEditText,
                                    countTextView,
                                    submitButton);
                        }
                    }
                }
            }
        }
        // Shared failure path for all five lookups.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
