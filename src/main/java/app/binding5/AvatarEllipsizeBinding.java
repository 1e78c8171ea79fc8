/*
 * Inflates a layout into a caller-supplied parent and checks that seven required child views exist
 * beneath it. inflate attaches the layout's views directly to the parent and then hands that same
 * parent to bind, so bind searches everything the parent holds rather than a freshly inflated
 * root. bind looks up the views in a fixed order, stops at the first one that is absent, and
 * throws an exception naming it.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.MaxLineEllipsizeTextView;
import com.netease.android.cloudgame.view.AvatarView;

import java.util.Objects;

public final class AvatarEllipsizeBinding {
    private AvatarEllipsizeBinding(@NonNull View v, AvatarView avatar,
            ConstraintLayout actionLayout, MaxLineEllipsizeTextView description, View divider,
            TextView nameText, Button portraitText, TextView status) {
    }

    @NonNull
    public static AvatarEllipsizeBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The null check runs before inflation, so a null parent fails with a NullPointerException
        // whose message is "parent", and nothing is inflated.
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate with a non-null parent attaches the inflated views to that
        // parent and returns the parent itself, so its return value is not needed here.
        inflater.inflate(LayoutIds.avatarEllipsize, parent);
        return bind(parent);
    }

    @NonNull
    public static AvatarEllipsizeBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so when the chain breaks it still holds the ID that
        // was not found. For example, if description is missing, the message names
        // ViewIds.description, and divider, nickname, button and status are never looked up.
        int id;
        id = ViewIds.avatar;
        AvatarView avatar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (avatar != null) {
            id = ViewIds.actionLayout;
            ConstraintLayout actionLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (actionLayout != null) {
                id = ViewIds.description;
                MaxLineEllipsizeTextView description = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (description != null) {
                    id = ViewIds.divider;
                    View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (divider != null) {
                        id = ViewIds.nickname;
                        TextView name = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (name != null) {
                            id = ViewIds.button;
                            Button portrait = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                            if (portrait != null) {
                                id = ViewIds.status;
                                TextView status = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                if (status != null) {
                                    return new AvatarEllipsizeBinding(rootView, avatar, actionLayout, description, divider, name, portrait, status);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its "package:type/name" form for the error
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
