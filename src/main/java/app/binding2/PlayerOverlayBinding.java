/*
 * Binds an overlay laid out under a ConstraintLayout, starting from a root the caller has already
 * inflated. bind checks six required children in order. It turns the profileCard child into a
 * nested ProfileCardBinding. It returns a binding that exposes the two frames, that nested card,
 * the view stub and the description text. Any missing ID ends the chain with a
 * NullPointerException that names its resource.
 */
package app.binding2;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.idsB.ResIdBulk;
import com.netease.android.cloudgame.commonui.view.MaxLineEllipsizeTextView;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;

public final class PlayerOverlayBinding {
    public final FrameLayout bottomFrame;
    /**
     * A nested binding built from the profileCard child, so the card's views are reached as
     * included.avatar, included.follow and so on.
     */
    public final ProfileCardBinding included;
    public final MaxLineEllipsizeTextView description;
    public final FrameLayout topFrame;
    /**
     * The ViewStub as it was found at bind time. After the stub is inflated, it leaves the
     * hierarchy, so the inflated content has to be reached through the view that inflate returns,
     * not through this field.
     */
    public final ViewStub stub;

    private final ConstraintLayout rootView;

    private PlayerOverlayBinding(ConstraintLayout rootView, RoundCornerFrameLayout cornerFrame, FrameLayout topFrame, FrameLayout bottomFrame, ProfileCardBinding included, ViewStub stub, MaxLineEllipsizeTextView description) {
        this.rootView = rootView;
        this.topFrame = topFrame;
        this.bottomFrame = bottomFrame;
        this.included = included;
        this.stub = stub;
        this.description = description;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The order is cornerFrame, topFrame, bottomFrame, profileCard, stub, description. The first
     * one absent in that order is the one named in the exception message.
     */
    public static PlayerOverlayBinding bind(View rootView) {
        int id;
        RoundCornerFrameLayout cornerFrame = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.cornerFrame);
        if (cornerFrame == null) {
            id = ResIdBulk.cornerFrame;
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + resourceName);
        } else {
            FrameLayout topFrame = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.topFrame);
            if (topFrame == null) {
                id = ResIdBulk.topFrame;
                String resourceName = rootView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: " + resourceName);
            } else {
                FrameLayout bottomFrame = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.bottomFrame);
                if (bottomFrame == null) {
                    id = ResIdBulk.bottomFrame;
                    String resourceName = rootView.getResources().getResourceName(id);
                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                } else {
                    View profileCardView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.profileCard);
                    if (profileCardView == null) {
                        id = ResIdBulk.profileCard;
                        String resourceName = rootView.getResources().getResourceName(id);
                        throw new NullPointerException("Missing required view with ID: " + resourceName);
                    } else {
                        // The nested bind runs before stub and description are checked. So a
                        // profile card missing one of its own IDs throws from
                        // ProfileCardBinding.bind and names that inner ID, even if the overlay's
                        // later views are absent too.
                        ProfileCardBinding included = ProfileCardBinding.bind(profileCardView);
                        ViewStub stub = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.stub);
                        if (stub == null) {
                            id = ResIdBulk.stub;
                            String resourceName = rootView.getResources().getResourceName(id);
                            throw new NullPointerException("Missing required view with ID: " + resourceName);
                        } else {
                            MaxLineEllipsizeTextView description = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.description);
                            if (description == null) {
                                id = ResIdBulk.description;
                                String resourceName = rootView.getResources().getResourceName(id);
                                throw new NullPointerException("Missing required view with ID: " + resourceName);
                            } else {
                                // The root is cast only after every lookup has succeeded, so a
                                // root of any other type throws ClassCastException here rather
                                // than a NullPointerException.
                                return new PlayerOverlayBinding((ConstraintLayout) rootView, cornerFrame, topFrame, bottomFrame, included, stub, description);
                            }
                        }
                    }
                }
            }
        }
    }
}
