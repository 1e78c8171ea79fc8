/*
 * Gives typed access to an input section that contains a title, an EditText, a divider and a hint.
 * bind finds all four under the given view. The divider is kept as a plain View, since only its
 * presence and position matter to the binding.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.wardrobe2.WardrobeResIds;

public final class InputFieldBinding {

    public final View dividerView;

    public final EditText inputField;

    public final TextView hintText;

    public final TextView titleText;

    /**
     * The root argument is accepted only so that bind's cast checks its type; the binding keeps
     * just the four children.
     */
    private InputFieldBinding(ConstraintLayout root, TextView textView, EditText editText, View view,
                              TextView textView2) {
        this.titleText = textView;
        this.inputField = editText;
        this.dividerView = view;
        this.hintText = textView2;
    }

    /**
     * The lookups run title, field, divider, hint. id holds the current one, so a missing divider
     * yields a message naming WardrobeResIds.inputDivider. After all four are found, the cast to
     * ConstraintLayout throws ClassCastException if the root has another type.
     */
    public static InputFieldBinding bind(View view) {
        int id;
        missingId:
        {
            id = WardrobeResIds.inputTitle;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = WardrobeResIds.inputField;
                EditText editText = ViewBindings.findChildViewById(view, id);
                if (editText != null) {
                    id = WardrobeResIds.inputDivider;
                    View dividerView = ViewBindings.findChildViewById(view, id);
                    if (dividerView != null) {
                        id = WardrobeResIds.inputHint;
                        TextView textView2 = ViewBindings.findChildViewById(view, id);
                        if (textView2 != null) {
                            return new InputFieldBinding((ConstraintLayout) view, textView, editText, dividerView, textView2);
                        }
                        break missingId;
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
