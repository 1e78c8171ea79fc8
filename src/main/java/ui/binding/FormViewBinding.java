/*
 * Binds the login form layout. inflate creates the view tree and bind looks up six required
 * children, throwing NullPointerException for the first one that is missing. The root and three of
 * the children are kept as fields. The root is cast to ConstraintLayout, so the layout's top
 * element must be one.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.activityresult.LayoutIds;
import app.activityresult.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class FormViewBinding {
    public final Button primaryButton;
    public final TextView messageView;
    public final Button secondaryButton;
    private final ConstraintLayout rootView;

    /**
     * The constructor is private, so instances come only from bind, which has already checked
     * every view it passes in.
     */
    private FormViewBinding(
            ConstraintLayout rootView,
            LinearLayout formContainer,
            Button primaryButton,
            TextView messageView,
            Button secondaryButton,
            ConstraintLayout footerContainer,
            ScrollView contentScroll,
            TextView linkView
    ) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.messageView = messageView;
        this.secondaryButton = secondaryButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FormViewBinding bind(View view) {
        // The lookups run in a fixed order, and the first missing id stops binding. The message
        // carries getResourceName, which takes the form "package:id/name".
        int id = ViewIds.formContainer;
        LinearLayout formContainer = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (formContainer == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = ViewIds.primaryButton;
        Button primaryButton = (Button) ViewBindings.findChildViewById(view, id);
        if (primaryButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = ViewIds.messageView;
        TextView messageView = (TextView) ViewBindings.findChildViewById(view, id);
        if (messageView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = ViewIds.secondaryButton;
        Button secondaryButton = (Button) ViewBindings.findChildViewById(view, id);
        if (secondaryButton == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        // This step casts the root itself rather than looking up a child. A layout whose root is
        // not a ConstraintLayout throws ClassCastException here, before the last two lookups run.
        ConstraintLayout footerContainer = (ConstraintLayout) view;
        id = ViewIds.contentScroll;
        ScrollView contentScroll = (ScrollView) ViewBindings.findChildViewById(view, id);
        if (contentScroll == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = ViewIds.linkView;
        TextView linkView = (TextView) ViewBindings.findChildViewById(view, id);
        if (linkView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        // The same root object is passed both as the root and as the footer container.
        return new FormViewBinding(
                footerContainer,
                formContainer,
                primaryButton,
                messageView,
                secondaryButton,
                footerContainer,
                contentScroll,
                linkView
        );
    }

    public static FormViewBinding inflate(LayoutInflater inflater) {
        // With no parent, inflate does not generate layout params from the XML root's attributes.
        return inflate(inflater, null, false);
    }

    public static FormViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and calling addView afterwards still lets the parent's
        // type generate layout params. When attachToParent is true, parent must be non-null. bind
        // runs after addView, so a failing bind leaves the view already attached.
        View view = inflater.inflate(LayoutIds.loginForm, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
