/*
 * Wraps an inflated action-item layout whose root is a ConstraintLayout, keeping typed references
 * to its button and four text children so callers skip repeated lookups. inflate loads the layout
 * detached, adds it to the parent by hand when asked, and hands the root to bind. bind resolves
 * every child by id and either builds the binding or throws naming the first absent id. The cast
 * in bind means the root it receives must be a ConstraintLayout.
 */
package app.binding3;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * The constructor is private, so bind is the only way to obtain an instance, and every public
 * field is set once and never reassigned.
 */
public final class ConstraintActionBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView valueUnitText;

    /**
     * Parameter order follows the lookup order in bind; the icon view is received so bind can
     * require it, but no field keeps it.
     */
    private ConstraintActionBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
            @NonNull TextView subtitleText, @NonNull TextView titleText,
            @NonNull ImageView iconImage, @NonNull TextView valueText,
            @NonNull TextView valueUnitText) {
        this.rootView = rootView;
        this.button = button;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.valueText = valueText;
        this.valueUnitText = valueUnitText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConstraintActionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the layout root itself rather than the
        // parent, which bind needs; the parent is still passed so the root's layout attributes get
        // matching LayoutParams.
        View root = inflater.inflate(LayoutRes.action_item, parent, false);
        // When attachToParent is true, parent must be non-null, otherwise addView is called on
        // null and throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after attaching, so a layout missing a child is already in the parent when
        // the exception is thrown.
        return bind(root);
    }

    @SuppressLint("ResourceType")
    @NonNull
    public static ConstraintActionBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            Button button = ViewBindings.findChildViewById(rootView, ViewIds.button);
            if (button == null) {
                id = ViewIds.button;
                break missingId;
            }
            TextView subtitleText = ViewBindings.findChildViewById(rootView, ViewIds.subtitle_text);
            if (subtitleText == null) {
                id = ViewIds.subtitle_text;
                break missingId;
            }
            // The titleText field is filled from the heading_text id, and valueText below from
            // desc_text, so field names and ids do not line up one to one.
            TextView titleText = ViewBindings.findChildViewById(rootView, ViewIds.heading_text);
            if (titleText == null) {
                id = ViewIds.heading_text;
                break missingId;
            }
            ImageView iconImage = ViewBindings.findChildViewById(rootView, ViewIds.icon);
            if (iconImage == null) {
                id = ViewIds.icon;
                break missingId;
            }
            TextView valueText = ViewBindings.findChildViewById(rootView, ViewIds.desc_text);
            if (valueText == null) {
                id = ViewIds.desc_text;
                break missingId;
            }
            TextView valueUnitText = ViewBindings.findChildViewById(rootView, ViewIds.value_unit_text);
            if (valueUnitText == null) {
                id = ViewIds.value_unit_text;
                break missingId;
            }
            // Reached only when all six lookups succeed; the cast throws ClassCastException if the
            // root is not a ConstraintLayout.
            return new ConstraintActionBinding((ConstraintLayout) rootView, button, subtitleText,
                    titleText, iconImage, valueText, valueUnitText);
        }
        // getResourceName turns the numeric id left by the failed lookup into its full resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing here surfaces a missing child at binding time instead of as a null reference at
        // first use.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
