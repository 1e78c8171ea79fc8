/*
 * Validates a user card view: bind looks up eighteen child views of a ConstraintLayout root in a
 * fixed order, from the banner scroll to the report icon, and constructs the binding only when
 * every lookup succeeds. There is no inflate method, so the caller must already hold the inflated
 * card view. The binding keeps only the cover image, and the other lookups serve as a check that
 * the layout contains those views. The first view found missing ends the chain with a
 * NullPointerException naming its id.
 */
package account.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.FollowButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;
import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.view.UserLevelView;
import com.netease.android.cloudgame.view.AvatarView;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private.
 */
public final class UserCardBinding {
    /**
     * Set only after every other required view has been found, so it is never null on a built
     * binding.
     */
    public final ImageView coverImage;

    /**
     * The parameter order matches the lookup order in bind, with the root first, and each argument
     * is non-null by the time this runs.
     */
    private UserCardBinding(ConstraintLayout root, HorizontalScrollView bannerScroll,
                            AvatarView avatarView, ConstraintLayout toolbar, Button actionButton,
                            RoundCornerLinearLayout badgeLayout, FrameLayout levelContainer,
                            FollowButton followView, TextView nameText, ImageView levelIcon,
                            UserLevelView levelView, SwitchImageView switchView,
                            TextView timestampView, ImageView premiumView, View separatorLine,
                            ImageView coverImage, TextView descriptionView, ImageView shareIcon,
                            ImageView reportView) {

        this.coverImage = coverImage;
    }

    /**
     * view must be the card's root ConstraintLayout; passing a different view changes which
     * descendants are searched, and the final cast fails if that view is not a ConstraintLayout.
     */
    public static UserCardBinding bind(View view) {
        int id;

        // id is reassigned before each lookup so that at the throw below it names the lookup that
        // failed; a missing banner scroll, for instance, leaves id at cardBannerScroll.
        id = IdRes.cardBannerScroll;
        HorizontalScrollView bannerScroll = (HorizontalScrollView) ViewBindings.findChildViewById(view, id);

        if (bannerScroll != null) {
            id = IdRes.cardAvatar;
            AvatarView avatarView = (AvatarView) ViewBindings.findChildViewById(view, id);

            if (avatarView != null) {
                // The toolbar is itself a ConstraintLayout nested inside the root, and the lookup
                // searches the root's descendants rather than the root itself.
                id = IdRes.cardToolbar;
                ConstraintLayout toolbar = (ConstraintLayout) ViewBindings.findChildViewById(view, id);

                if (toolbar != null) {
                    id = IdRes.cardActionButton;
                    Button actionButton = (Button) ViewBindings.findChildViewById(view, id);

                    if (actionButton != null) {
                        id = IdRes.cardBadgeLayout;
                        RoundCornerLinearLayout badgeLayout = (RoundCornerLinearLayout) ViewBindings.findChildViewById(view, id);

                        if (badgeLayout != null) {
                            id = IdRes.cardLevelContainer;
                            FrameLayout levelContainer = (FrameLayout) ViewBindings.findChildViewById(view, id);

                            if (levelContainer != null) {
                                id = IdRes.cardFollowButton;
                                // A view with this id but a different class throws
                                // ClassCastException here, not the NullPointerException below; the
                                // same holds for every cast in this chain.
                                FollowButton followView = (FollowButton) ViewBindings.findChildViewById(view, id);

                                if (followView != null) {
                                    id = IdRes.cardNameText;
                                    TextView nameText = (TextView) ViewBindings.findChildViewById(view, id);

                                    if (nameText != null) {
                                        id = IdRes.cardLevelIcon;
                                        ImageView levelIcon = (ImageView) ViewBindings.findChildViewById(view, id);

                                        if (levelIcon != null) {
                                            id = IdRes.cardLevelView;
                                            // The level container, level icon and level widget are
                                            // all required, so a layout that drops any one of them
                                            // fails at that view's own id.
                                            UserLevelView levelView = (UserLevelView) ViewBindings.findChildViewById(view, id);

                                            if (levelView != null) {
                                                id = IdRes.cardSwitch;
                                                SwitchImageView switchView = (SwitchImageView) ViewBindings.findChildViewById(view, id);

                                                if (switchView != null) {
                                                    id = IdRes.cardTimestamp;
                                                    TextView timestampView = (TextView) ViewBindings.findChildViewById(view, id);

                                                    if (timestampView != null) {
                                                        id = IdRes.cardPremiumIcon;
                                                        ImageView premiumView = (ImageView) ViewBindings.findChildViewById(view, id);

                                                        if (premiumView != null) {
                                                            id = IdRes.cardSeparator;
                                                            // No cast here: the separator is accepted as any
                                                            // View type, so only its presence is checked.
                                                            View separatorLine = ViewBindings.findChildViewById(view, id);

                                                            if (separatorLine != null) {
                                                                id = IdRes.cardCoverImage;
                                                                ImageView coverImage = (ImageView) ViewBindings.findChildViewById(view, id);

                                                                if (coverImage != null) {
                                                                    id = IdRes.cardDescription;
                                                                    TextView descriptionView = (TextView) ViewBindings.findChildViewById(view, id);

                                                                    if (descriptionView != null) {
                                                                        id = IdRes.cardShareIcon;
                                                                        ImageView shareIcon = (ImageView) ViewBindings.findChildViewById(view, id);

                                                                        if (shareIcon != null) {
                                                                            id = IdRes.cardReportIcon;
                                                                            // The report icon is the last lookup, so a layout
                                                                            // that lacks only this view still walks the whole
                                                                            // chain before failing.
                                                                            ImageView reportView = (ImageView) ViewBindings.findChildViewById(view, id);

                                                                            if (reportView != null) {
                                                                                // The root cast happens only after all lookups, so a
                                                                                // root of the wrong type is reported by
                                                                                // ClassCastException even when every child exists.
                                                                                return new UserCardBinding((ConstraintLayout) view,
                                                                                        bannerScroll, avatarView, toolbar, actionButton,
                                                                                        badgeLayout, levelContainer, followView, nameText,
                                                                                        levelIcon, levelView, switchView, timestampView,
                                                                                        premiumView, separatorLine, coverImage, descriptionView, shareIcon, reportView);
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
        }

        // Reached from any failed branch; because id is updated just before each lookup, no other
        // bookkeeping is needed to tell which view was absent.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
