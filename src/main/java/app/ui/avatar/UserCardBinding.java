/*
 * Binds a user card whose views are inflated into a parent that the caller supplies. inflate adds
 * the card layout to that parent and then calls bind on the parent. bind walks ten required IDs
 * from AvatarViewIds in a fixed order and throws a NullPointerException naming the first one
 * absent. Nine of the located views become public final fields, and the root view is not cast to
 * any type.
 */
package app.ui.avatar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.avatar.AvatarLayoutIds;
import app.res.idsA.AvatarViewIds;
import com.netease.android.cloudgame.view.AvatarView;
import com.netease.android.cloudgame.view.NicknameTextView;

import java.util.Objects;

public final class UserCardBinding {
    public final TextView title;
    public final TextView subtitle;
    public final AvatarView avatar;
    public final NicknameTextView nickname;
    public final ImageView cover;
    public final ImageView badge;
    public final TextView time;
    public final ImageView icon;
    public final TextView footer;


    /**
     * Receives content as the eighth argument, between badge and time. The call in bind must keep
     * this order. cover, badge and icon share the ImageView type, and title, subtitle, time and
     * footer share TextView, so a swap still compiles and exchanges fields.
     */
    private UserCardBinding(View root, TextView title, TextView subtitle, AvatarView avatar, NicknameTextView nickname, ImageView cover, ImageView badge, ConstraintLayout content, TextView time, ImageView icon, TextView footer) {
        this.title = title;
        this.subtitle = subtitle;
        this.avatar = avatar;
        this.nickname = nickname;
        this.cover = cover;
        this.badge = badge;
        this.time = time;
        this.icon = icon;
        this.footer = footer;
    }

    /**
     * The order is title, subtitle, avatar, nickname, cover, badge, root, time, icon, footer.
     * Nothing here is cast to a root type, so rootView only needs to be a ViewGroup that holds
     * these IDs below its children.
     */
    public static UserCardBinding bind(View rootView) {
        int id;
        // A view found under title that is not a TextView throws ClassCastException at this
        // assignment rather than the missing-view message.
        TextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, AvatarViewIds.title);
        if (title == null) {
            id = AvatarViewIds.title;
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + resourceName);
        } else {
            TextView subtitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, AvatarViewIds.subtitle);
            if (subtitle == null) {
                id = AvatarViewIds.subtitle;
                String resourceName = rootView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: " + resourceName);
            } else {
                AvatarView avatar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, AvatarViewIds.avatar);
                if (avatar == null) {
                    id = AvatarViewIds.avatar;
                    String resourceName = rootView.getResources().getResourceName(id);
                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                } else {
                    // The nickname view must be a NicknameTextView. A plain TextView carrying this
                    // ID throws ClassCastException at this assignment.
                    NicknameTextView nickname = androidx.viewbinding.ViewBindings.findChildViewById(rootView, AvatarViewIds.nickname);
                    if (nickname == null) {
                        id = AvatarViewIds.nickname;
                        String resourceName = rootView.getResources().getResourceName(id);
                        throw new NullPointerException("Missing required view with ID: " + resourceName);
                    } else {
                        ImageView cover = androidx.viewbinding.ViewBindings.findChildViewById(rootView, AvatarViewIds.cover);
                        if (cover == null) {
                            id = AvatarViewIds.cover;
                            String resourceName = rootView.getResources().getResourceName(id);
                            throw new NullPointerException("Missing required view with ID: " + resourceName);
                        } else {
                            // badge is checked after cover and before root, so a card lacking
                            // cover, badge and root reports cover.
                            ImageView badge = androidx.viewbinding.ViewBindings.findChildViewById(rootView, AvatarViewIds.badge);
                            if (badge == null) {
                                id = AvatarViewIds.badge;
                                String resourceName = rootView.getResources().getResourceName(id);
                                throw new NullPointerException("Missing required view with ID: " + resourceName);
                            } else {
                                // findChildViewById never matches rootView itself. A view carrying
                                // this root ID must therefore sit among rootView's children or
                                // their descendants.
                                ConstraintLayout content = androidx.viewbinding.ViewBindings.findChildViewById(rootView, AvatarViewIds.root);
                                if (content == null) {
                                    id = AvatarViewIds.root;
                                    String resourceName = rootView.getResources().getResourceName(id);
                                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                                } else {
                                    TextView time = androidx.viewbinding.ViewBindings.findChildViewById(rootView, AvatarViewIds.time);
                                    if (time == null) {
                                        id = AvatarViewIds.time;
                                        String resourceName = rootView.getResources().getResourceName(id);
                                        throw new NullPointerException("Missing required view with ID: " + resourceName);
                                    } else {
                                        ImageView icon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, AvatarViewIds.icon);
                                        if (icon == null) {
                                            id = AvatarViewIds.icon;
                                            String resourceName = rootView.getResources().getResourceName(id);
                                            throw new NullPointerException("Missing required view with ID: " + resourceName);
                                        } else {
                                            TextView footer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, AvatarViewIds.footer);
                                            if (footer == null) {
                                                id = AvatarViewIds.footer;
                                                String resourceName = rootView.getResources().getResourceName(id);
                                                throw new NullPointerException("Missing required view with ID: " + resourceName);
                                            } else {
                                                // Unlike the bindings that cast their root, this
                                                // passes rootView on as a plain View.
                                                return new UserCardBinding(rootView, title, subtitle, avatar, nickname, cover, badge, content, time, icon, footer);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null parent fails here with a NullPointerException whose message is "parent".
     */
    public static UserCardBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        // The card is attached to parent because parent is non-null. bind then searches the
        // parent's children in index order, so a card inflated earlier into the same parent is
        // found before this one.
        inflater.inflate(AvatarLayoutIds.userCard, parent);
        return bind(parent);
    }
}
