/*
 * Binds a user header whose views are inflated directly into a parent that the caller supplies.
 * inflate adds the layout's views to that parent and then runs bind on the parent itself, so the
 * lookups search everything under it. bind requires seven IDs in a fixed order and throws a
 * NullPointerException naming the first one missing. The binding holds the located views in public
 * final fields.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;
import com.netease.android.cloudgame.commonui.view.IconButton;
import com.netease.android.cloudgame.view.AvatarView;

import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;

import java.util.Objects;

public final class UserHeaderBinding {
    public final AvatarView avatar;
    public final IconButton followButton;
    public final TextView level;
    public final TextView name;
    public final LinearLayout tagContainer;
    public final ShapeableImageView portrait;
    public final TextView status;


    private UserHeaderBinding(View root, AvatarView avatar, TextView name, ShapeableImageView portrait, IconButton followButton, TextView level, LinearLayout tagContainer, TextView status) {
        this.avatar = avatar;
        this.name = name;
        this.portrait = portrait;
        this.followButton = followButton;
        this.level = level;
        this.tagContainer = tagContainer;
        this.status = status;
    }

    /**
     * The order is headerAvatar, headerName, headerPortrait, headerFollowButton, headerLevel,
     * headerTags, caption. findChildViewById checks the parent's children in index order. So if
     * the parent already held a child containing one of these IDs before inflation, that earlier
     * view is bound instead of the new one.
     */
    public static UserHeaderBinding bind(View rootView) {
        int id;
        AvatarView avatar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.headerAvatar);
        if (avatar == null) {
            id = ResIdBulk.headerAvatar;
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + resourceName);
        } else {
            TextView name = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.headerName);
            if (name == null) {
                id = ResIdBulk.headerName;
                String resourceName = rootView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: " + resourceName);
            } else {
                ShapeableImageView portrait = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.headerPortrait);
                if (portrait == null) {
                    id = ResIdBulk.headerPortrait;
                    String resourceName = rootView.getResources().getResourceName(id);
                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                } else {
                    IconButton followButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.headerFollowButton);
                    if (followButton == null) {
                        id = ResIdBulk.headerFollowButton;
                        String resourceName = rootView.getResources().getResourceName(id);
                        throw new NullPointerException("Missing required view with ID: " + resourceName);
                    } else {
                        TextView level = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.headerLevel);
                        if (level == null) {
                            id = ResIdBulk.headerLevel;
                            String resourceName = rootView.getResources().getResourceName(id);
                            throw new NullPointerException("Missing required view with ID: " + resourceName);
                        } else {
                            // The lookup is typed as LinearLayout, so the headerTags view must be
                            // a LinearLayout or a subclass of it.
                            LinearLayout tagContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.headerTags);
                            if (tagContainer == null) {
                                id = ResIdBulk.headerTags;
                                String resourceName = rootView.getResources().getResourceName(id);
                                throw new NullPointerException("Missing required view with ID: " + resourceName);
                            } else {
                                // The status text comes from the caption ID, the same ID that
                                // ProfileCardBinding binds as gameTag, so both bindings depend on
                                // that ID.
                                TextView status = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.caption);
                                if (status == null) {
                                    id = ResIdBulk.caption;
                                    String resourceName = rootView.getResources().getResourceName(id);
                                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                                } else {
                                    return new UserHeaderBinding(rootView, avatar, name, portrait, followButton, level, tagContainer, status);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * parent is required. A null parent is rejected up front with a NullPointerException whose
     * message is "parent", instead of failing later inside the inflater.
     */
    public static UserHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        // With a non-null parent, the two-argument inflate attaches the new views, so they are
        // already in parent when bind runs. Calling inflate twice on the same parent adds a second
        // copy, and bind then finds the first copy's views, since that copy comes first in child
        // order.
        inflater.inflate(LayoutIds.userHeader, parent);
        return bind(parent);
    }
}
