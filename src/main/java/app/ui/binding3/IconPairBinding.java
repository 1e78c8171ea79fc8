/*
 * Inflates a layout directly into a caller's ViewGroup and binds the two icons and the label found
 * there. Unlike the other bindings here, it keeps no root. inflate attaches the views to the
 * parent and then binds against the parent, so the parent acts as the lookup root.
 */
package app.ui.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import java.util.Objects;

import app.wardrobe2.LayoutRes;
import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a merged layout with two icons and a label, inflated into its parent.
 */
public final class IconPairBinding {
    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final ImageView rightIcon;

    private IconPairBinding(@NonNull View rootView, ImageView leftIcon, ImageView rightIcon, 
            TextView label) {
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
    }

    /**
     * The parent must be non-null; requireNonNull throws NullPointerException with the message
     * "parent" before any inflation happens.
     */
    @NonNull
    public static IconPairBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate attaches the inflated views to parent and returns parent, so
        // the return value is not needed here.
        inflater.inflate(LayoutRes.iconPair, parent);
        // Binding against parent searches all of its descendants, so the IDs are looked for among
        // everything the parent holds, not only the views just inflated.
        return bind(parent);
    }

    /**
     * Can be called directly on any view whose descendants include the three IDs. The checks run
     * left icon, right icon, then label.
     */
    @NonNull
    public static IconPairBinding bind(@NonNull View root) {
        ImageView leftIcon = ViewBindings.findChildViewById(root, WardrobeResIds.pairLeftIcon);
        if (leftIcon == null) throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(WardrobeResIds.pairLeftIcon));
        ImageView rightIcon = ViewBindings.findChildViewById(root, WardrobeResIds.pairRightIcon);
        if (rightIcon == null) throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(WardrobeResIds.pairRightIcon));
        // The label is fetched as a plain View and cast to TextView in the constructor call, so a
        // non-TextView with this ID passes the null check and then throws ClassCastException.
        View label = ViewBindings.findChildViewById(root, WardrobeResIds.pairLabel);
        if (label == null) throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(WardrobeResIds.pairLabel));
        return new IconPairBinding(root, leftIcon, rightIcon, (TextView) label);
    }
}
