/*
 * Binds a ConstraintLayout root that must hold five children: a title TextView, a
 * RoundCornerLinearLayout content area, an AppCompatEditText input field, an AvatarListView and a
 * HorizontalScrollView. bind looks them up in that order and stops at the first one missing,
 * throwing an error that names its resource id. Four of them are exposed as fields; the content
 * area is required but not kept.
 */
package app.ui.chatinput;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;
import com.netease.android.cloudgame.view.AvatarListView;

import chatres.GamingIdRes;
import androidx.viewbinding.ViewBindings;

public final class ChatInputBinding {
    private final ConstraintLayout root;

    public final TextView title;

    public final AppCompatEditText inputField;

    public final AvatarListView avatars;

    public final HorizontalScrollView scroller;

    /**
     * The content argument is accepted so that bind can require its presence, but it is not
     * stored.
     */
    private ChatInputBinding(ConstraintLayout root, TextView title,
                             RoundCornerLinearLayout content, AppCompatEditText inputField, AvatarListView avatars,
                             HorizontalScrollView scroller) {
        this.root = root;
        this.title = title;
        this.inputField = inputField;
        this.avatars = avatars;
        this.scroller = scroller;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static ChatInputBinding bind(View rootView) {
        // id is updated before every lookup, so the error names the child that was being searched
        // when the lookup failed. For example, if title and content are found but inputField is
        // not, the message names inputField and the avatar and scroller lookups never run.
        int id;
        missingId: {
            id = GamingIdRes.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The content area must exist for binding to succeed, even though no field exposes it
            // afterwards.
            id = GamingIdRes.content;
            RoundCornerLinearLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = GamingIdRes.inputField;
            AppCompatEditText inputField = ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = GamingIdRes.avatars;
            AvatarListView avatars = ViewBindings.findChildViewById(rootView, id);
            if (avatars == null) {
                break missingId;
            }

            id = GamingIdRes.scroller;
            HorizontalScrollView scroller = ViewBindings.findChildViewById(rootView, id);
            if (scroller == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all five lookups succeed; any other
            // root type throws ClassCastException here.
            return new ChatInputBinding(
                    (ConstraintLayout) rootView, title,
                    content, inputField, avatars, scroller);
        }
        // getResourceName turns the numeric id into its resource name for the message.
        throw new NullPointerException(
                "Missing required view with ID: "
                        + rootView.getResources().getResourceName(id));
    }
}
