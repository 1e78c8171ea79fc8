/*
 * Holds typed references to the views of the button-item layout: a button, an icon and four text
 * views for discount, title, value and carried value. inflate builds the layout without attaching,
 * attaches it by hand when asked, then calls bind. bind looks up each child by id under the root
 * and either returns a filled binding or throws with the name of the first id not found. The root
 * must be a ConstraintLayout because bind casts it.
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
 * Every field is final and assigned once in the private constructor, so a binding always reflects
 * the view tree given to bind.
 */
public final class ConstraintButtonBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final TextView discountText;

    @NonNull
    public final ImageView imageIcon;

    @NonNull
    public final TextView textTitle;

    @NonNull
    public final TextView textValue;

    @NonNull
    public final TextView textValueCarry;

    private ConstraintButtonBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
            @NonNull TextView discountText, @NonNull ImageView imageIcon,
            @NonNull TextView textTitle, @NonNull TextView textValue,
            @NonNull TextView textValueCarry) {
        this.rootView = rootView;
        this.button = button;
        this.discountText = discountText;
        this.imageIcon = imageIcon;
        this.textTitle = textTitle;
        this.textValue = textValue;
        this.textValueCarry = textValueCarry;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConstraintButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so the returned view is the layout root, not the parent; manual
        // attachment follows.
        View root = inflater.inflate(LayoutRes.button_item, parent, false);
        // Requires a non-null parent whenever attachToParent is true, since addView is called on
        // it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @SuppressLint("ResourceType")
    @NonNull
    public static ConstraintButtonBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out with its id.
        int id;
        missingId: {
            Button button = ViewBindings.findChildViewById(rootView, ViewIds.button);
            if (button == null) {
                id = ViewIds.button;
                break missingId;
            }
            TextView discountText = ViewBindings.findChildViewById(rootView, ViewIds.discount_text);
            if (discountText == null) {
                id = ViewIds.discount_text;
                break missingId;
            }
            // findChildViewById searches only the descendants of this root, so the icon id shared
            // with other layouts resolves to this layout's own icon.
            ImageView imageIcon = ViewBindings.findChildViewById(rootView, ViewIds.icon);
            if (imageIcon == null) {
                id = ViewIds.icon;
                break missingId;
            }
            // Field names and ids cross here: textTitle is read from desc_text and textValue below
            // from title_text.
            TextView textTitle = ViewBindings.findChildViewById(rootView, ViewIds.desc_text);
            if (textTitle == null) {
                id = ViewIds.desc_text;
                break missingId;
            }
            TextView textValue = ViewBindings.findChildViewById(rootView, ViewIds.title_text);
            if (textValue == null) {
                id = ViewIds.title_text;
                break missingId;
            }
            TextView textValueCarry = ViewBindings.findChildViewById(rootView, ViewIds.value_carry_text);
            if (textValueCarry == null) {
                id = ViewIds.value_carry_text;
                break missingId;
            }
            // Built only after every lookup succeeds, so a partially filled binding is never
            // returned; the root cast throws ClassCastException for any type other than
            // ConstraintLayout.
            return new ConstraintButtonBinding((ConstraintLayout) rootView, button, discountText,
                    imageIcon, textTitle, textValue, textValueCarry);
        }
        // The id recorded by whichever lookup failed is turned into its resource name so the
        // exception says which view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
