/*
 * Inflates a four-view layout straight into a required parent and verifies that the description
 * text, picture, button and barrier exist beneath it. bind is given the parent itself, so its
 * search covers everything the parent holds, including views that were there before.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.MaxLineEllipsizeTextView;

import java.util.Objects;

public final class EllipsizeImageBinding {
    private EllipsizeImageBinding(@NonNull View v, MaxLineEllipsizeTextView container,
            ImageView info, Button cancel, Barrier imageTop) {
    }

    @NonNull
    public static EllipsizeImageBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // A null parent is rejected with the message "parent" before any inflation happens.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(LayoutIds.ellipsizeImage, parent);
        return bind(parent);
    }

    @NonNull
    public static EllipsizeImageBinding bind(@NonNull View rootView) {
        // Checks run in the order description, picture, button, barrier. The first absent view's
        // ID is left in id and is reported by name in the thrown exception, and later views are
        // not searched for.
        int id;
        id = ViewIds.description;
        MaxLineEllipsizeTextView container = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (container != null) {
            id = ViewIds.picture;
            ImageView info = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (info != null) {
                id = ViewIds.button;
                Button cancel = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (cancel != null) {
                    id = ViewIds.barrier;
                    Barrier imageTop = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (imageTop != null) {
                        return new EllipsizeImageBinding(rootView, container, info, cancel, imageTop);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
