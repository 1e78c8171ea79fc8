/*
 * Turns an inflated profile card into typed references. bind walks one long chain of ID lookups,
 * each nested in the previous one's else branch, and the binding is built only when the whole
 * chain succeeds. The first ID not found ends the chain with a NullPointerException carrying that
 * ID's resource name. The constructor then copies ten of the located views into public final
 * fields whose names differ from the lookup IDs, so callers use the field names, not the IDs.
 */
package app.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import app.res.idsB.ResIdBulk;
import com.netease.android.cloudgame.commonui.view.FollowButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.view.AvatarView;

/**
 * Binding for the author card of a feed (avatar, nickname, level, VIP and potential badges, edit
 * time, playing mark, game tag and follow switch), bound as the included part of
 * PlayerOverlayBinding. All fifteen IDs must be present under a ConstraintLayout root.
 */
public final class ProfileCardBinding {
    /**
     * Holds the ImageView found under profileBadge.
     */
    public final ImageView vip;
    /**
     * Holds the ImageView found under profileCover, the last ID in the lookup chain.
     */
    public final ImageView potential;
    /**
     * Holds the TextView found under caption.
     */
    public final TextView gameTag;
    /**
     * Holds the view found under avatar. avatar is the first ID checked, so a card missing it
     * reports avatar whatever else is absent.
     */
    public final AvatarView avatar;
    /**
     * Holds the FollowButton found under followButton.
     */
    public final FollowButton follow;
    /**
     * A ConstraintLayout Group found under profileGroup. Setting a Group's visibility applies it
     * to every view the Group references, so one call shows or hides several views at once.
     */
    public final Group playing;
    /**
     * Holds the ImageView found under profileIcon.
     */
    public final ImageView level;
    /**
     * Holds the TextView found under profileSubtitle.
     */
    public final TextView editTime;
    /**
     * Holds the RoundCornerFrameLayout found under profileContainer.
     */
    public final RoundCornerFrameLayout gameTagContainer;
    /**
     * Holds the TextView found under profileTitle.
     */
    public final TextView nickname;

    /**
     * Fields are assigned by argument position. For example, the seventh argument, icon, becomes
     * level, and the tenth, badge, becomes vip. title, subtitle, label and caption are all
     * TextViews, and several arguments are ImageViews. So swapping two of them, here or in the
     * call at the end of bind, still compiles and silently exchanges which view each field holds.
     */
    private ProfileCardBinding(ConstraintLayout root, AvatarView avatar, View background, FollowButton followButton, Group group, TextView title, ImageView icon, ImageView image, TextView subtitle, ImageView badge, Barrier barrier, TextView label, RoundCornerFrameLayout container, TextView caption, ImageView extraIcon, ImageView coverImage) {
        this.avatar = avatar;
        this.follow = followButton;
        this.playing = group;
        this.nickname = title;
        this.level = icon;
        this.editTime = subtitle;
        this.vip = badge;
        this.gameTagContainer = container;
        this.gameTag = caption;
        this.potential = coverImage;
    }

    /**
     * Accepts the root of an inflated card, such as the profileCard child that
     * PlayerOverlayBinding.bind passes in. The order is avatar, profileBackground, followButton,
     * profileGroup, profileTitle, profileIcon, profileImage, profileSubtitle, profileBadge,
     * profileBarrier, profileLabel, profileContainer, caption, profileExtraIcon, profileCover.
     * This order decides which ID the exception names when several are missing.
     */
    public static ProfileCardBinding bind(View rootView) {
        int id;
        // findChildViewById returns a generic type, and the cast happens at this assignment. A
        // view that has the right ID but is of another class therefore fails with
        // ClassCastException rather than with the missing-view message.
        AvatarView avatar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.avatar);
        if (avatar == null) {
            id = ResIdBulk.avatar;
            // The message carries the resource name, in the package:type/entry form, instead of
            // the raw integer, so a failing layout can be identified from the log.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + resourceName);
        } else {
            // profileBackground is typed only as View, so a view of any class with that ID
            // satisfies this lookup.
            View background = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileBackground);
            if (background == null) {
                id = ResIdBulk.profileBackground;
                String resourceName = rootView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: " + resourceName);
            } else {
                FollowButton followButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.followButton);
                if (followButton == null) {
                    id = ResIdBulk.followButton;
                    String resourceName = rootView.getResources().getResourceName(id);
                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                } else {
                    // The lookup is typed as androidx Group, so a plain view with the profileGroup
                    // ID fails the cast.
                    Group group = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileGroup);
                    if (group == null) {
                        id = ResIdBulk.profileGroup;
                        String resourceName = rootView.getResources().getResourceName(id);
                        throw new NullPointerException("Missing required view with ID: " + resourceName);
                    } else {
                        TextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileTitle);
                        if (title == null) {
                            id = ResIdBulk.profileTitle;
                            String resourceName = rootView.getResources().getResourceName(id);
                            throw new NullPointerException("Missing required view with ID: " + resourceName);
                        } else {
                            ImageView icon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileIcon);
                            if (icon == null) {
                                id = ResIdBulk.profileIcon;
                                String resourceName = rootView.getResources().getResourceName(id);
                                throw new NullPointerException("Missing required view with ID: " + resourceName);
                            } else {
                                ImageView image = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileImage);
                                if (image == null) {
                                    id = ResIdBulk.profileImage;
                                    String resourceName = rootView.getResources().getResourceName(id);
                                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                                } else {
                                    TextView subtitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileSubtitle);
                                    if (subtitle == null) {
                                        id = ResIdBulk.profileSubtitle;
                                        String resourceName = rootView.getResources().getResourceName(id);
                                        throw new NullPointerException("Missing required view with ID: " + resourceName);
                                    } else {
                                        ImageView badge = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileBadge);
                                        if (badge == null) {
                                            id = ResIdBulk.profileBadge;
                                            String resourceName = rootView.getResources().getResourceName(id);
                                            throw new NullPointerException("Missing required view with ID: " + resourceName);
                                        } else {
                                            // A Barrier is a ConstraintLayout helper that draws
                                            // nothing. It is still required here, so deleting it
                                            // from the layout makes bind throw.
                                            Barrier barrier = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileBarrier);
                                            if (barrier == null) {
                                                id = ResIdBulk.profileBarrier;
                                                String resourceName = rootView.getResources().getResourceName(id);
                                                throw new NullPointerException("Missing required view with ID: " + resourceName);
                                            } else {
                                                TextView label = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileLabel);
                                                if (label == null) {
                                                    id = ResIdBulk.profileLabel;
                                                    String resourceName = rootView.getResources().getResourceName(id);
                                                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                                                } else {
                                                    RoundCornerFrameLayout container = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileContainer);
                                                    if (container == null) {
                                                        id = ResIdBulk.profileContainer;
                                                        String resourceName = rootView.getResources().getResourceName(id);
                                                        throw new NullPointerException("Missing required view with ID: " + resourceName);
                                                    } else {
                                                        // caption is the one ID in this chain without the
                                                        // profile prefix. UserHeaderBinding also binds it,
                                                        // as its status text.
                                                        TextView caption = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.caption);
                                                        if (caption == null) {
                                                            id = ResIdBulk.caption;
                                                            String resourceName = rootView.getResources().getResourceName(id);
                                                            throw new NullPointerException("Missing required view with ID: " + resourceName);
                                                        } else {
                                                            ImageView extraIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileExtraIcon);
                                                            if (extraIcon == null) {
                                                                id = ResIdBulk.profileExtraIcon;
                                                                String resourceName = rootView.getResources().getResourceName(id);
                                                                throw new NullPointerException("Missing required view with ID: " + resourceName);
                                                            } else {
                                                                ImageView coverImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileCover);
                                                                if (coverImage == null) {
                                                                    id = ResIdBulk.profileCover;
                                                                    String resourceName = rootView.getResources().getResourceName(id);
                                                                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                                                                } else {
                                                                    // The root is cast to ConstraintLayout only here, so
                                                                    // a wrong root type shows up as ClassCastException
                                                                    // only once all fifteen lookups have succeeded.
                                                                    return new ProfileCardBinding((ConstraintLayout) rootView, avatar, background, followButton, group, title, icon, image, subtitle, badge, barrier, label, container, caption, extraIcon, coverImage);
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
                    }
                }
            }
        }
    }
}
