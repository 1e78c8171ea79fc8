/*
 * Binds the phone input form in the same way: inflate creates the view tree and bind checks five
 * required children, throwing NullPointerException for the first one missing. The fields hold the
 * plain input, the count-prompt input, the submit button and the ConstraintLayout root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.CountPromptEditText;

import app.activityresult.LayoutIds;
import app.activityresult.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class InputFormBinding {
    public final EditText inputText;
    public final CountPromptEditText countPromptInput;
    public final Button submitButton;
    private final ConstraintLayout rootView;

    private InputFormBinding(
            ConstraintLayout rootView,
            EditText inputText,
            TextView labelView,
            CountPromptEditText countPromptInput,
            TextView counterView,
            Button submitButton
    ) {
        this.rootView = rootView;
        this.inputText = inputText;
        this.countPromptInput = countPromptInput;
        this.submitButton = submitButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The order of lookups is input, label, count-prompt input, counter and submit. A view that
     * exists but has the wrong class, such as a plain EditText where CountPromptEditText is
     * expected, throws ClassCastException instead.
     */
    public static InputFormBinding bind(View view) {
        int id = ViewIds.inputText;
        EditText inputText = (EditText) ViewBindings.findChildViewById(view, id);
        if (inputText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = ViewIds.labelView;
        TextView labelView = (TextView) ViewBindings.findChildViewById(view, id);
        if (labelView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = ViewIds.countPromptInput;
        CountPromptEditText countPromptInput = (CountPromptEditText) ViewBindings.findChildViewById(view, id);
        if (countPromptInput == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = ViewIds.counterView;
        TextView counterView = (TextView) ViewBindings.findChildViewById(view, id);
        if (counterView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = ViewIds.submitButton;
        Button submitButton = (Button) ViewBindings.findChildViewById(view, id);
        if (submitButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        // The root is cast only after all five lookups succeed, so a missing child is reported
        // before a wrong root type.
        return new InputFormBinding(
                (ConstraintLayout) view,
                inputText,
                labelView,
                countPromptInput,
                counterView,
                submitButton
        );
    }

    public static InputFormBinding inflate(LayoutInflater inflater) {
        // With no parent, inflate does not generate layout params from the XML root's attributes.
        return inflate(inflater, null, false);
    }

    public static InputFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent must be non-null when attachToParent is true. bind runs after addView, so a
        // failing bind leaves the view attached.
        View view = inflater.inflate(LayoutIds.phoneForm, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
