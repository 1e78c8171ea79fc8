/*
 * Binds the search bar layout. inflate and inflateWithParent inflate it and pass the root to bind.
 * bind requires seven child IDs in a fixed order and throws a NullPointerException naming the
 * first one missing. The finished binding exposes the input field, its divider, the images, the
 * frame and the action button, and getRoot returns the same ConstraintLayout that bind received.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

public final class SearchBarBinding {
    public final Button actionButton;
    public final View divider;
    public final RoundCornerFrameLayout frame;
    public final ImageView icon;
    public final EditText input;
    public final ImageView image;
    public final RoundCornerImageView roundImage;
    /**
     * The view passed to bind, cast to ConstraintLayout and returned by getRoot.
     */
    private final ConstraintLayout rootView;

    /**
     * Receives the root twice, as rootView and as content, because bind passes the same cast view
     * for both.
     */
    private SearchBarBinding(ConstraintLayout rootView, ImageView icon, ConstraintLayout content, EditText input, View divider, ImageView image, RoundCornerFrameLayout frame, RoundCornerImageView roundImage, Button actionButton) {
        this.rootView = rootView;
        this.icon = icon;
        this.input = input;
        this.divider = divider;
        this.image = image;
        this.frame = frame;
        this.roundImage = roundImage;
        this.actionButton = actionButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The order is icon, input, inputDivider, image, frame, roundImage, actionButton. For a layout
     * lacking both image and actionButton, the message names image.
     */
    public static SearchBarBinding bind(View rootView) {
        int id;
        ImageView icon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.icon);
        if (icon == null) {
            id = ResIdBulk.icon;
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + resourceName);
        } else {
            // This cast runs right after icon is found. A root that is not a ConstraintLayout
            // therefore throws ClassCastException before input or any later ID is checked, unlike
            // the other bindings here, which cast only at the end.
            ConstraintLayout root = (ConstraintLayout) rootView;
            EditText input = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.input);
            if (input == null) {
                id = ResIdBulk.input;
                String resourceName = rootView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: " + resourceName);
            } else {
                // The lookup uses inputDivider, not the divider ID that ActionBarBinding reads, so
                // a view with ID divider does not satisfy it.
                View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.inputDivider);
                if (divider == null) {
                    id = ResIdBulk.inputDivider;
                    String resourceName = rootView.getResources().getResourceName(id);
                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                } else {
                    ImageView image = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.image);
                    if (image == null) {
                        id = ResIdBulk.image;
                        String resourceName = rootView.getResources().getResourceName(id);
                        throw new NullPointerException("Missing required view with ID: " + resourceName);
                    } else {
                        RoundCornerFrameLayout frame = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.frame);
                        if (frame == null) {
                            id = ResIdBulk.frame;
                            String resourceName = rootView.getResources().getResourceName(id);
                            throw new NullPointerException("Missing required view with ID: " + resourceName);
                        } else {
                            RoundCornerImageView roundImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.roundImage);
                            if (roundImage == null) {
                                id = ResIdBulk.roundImage;
                                String resourceName = rootView.getResources().getResourceName(id);
                                throw new NullPointerException("Missing required view with ID: " + resourceName);
                            } else {
                                Button actionButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.actionButton);
                                if (actionButton == null) {
                                    id = ResIdBulk.actionButton;
                                    String resourceName = rootView.getResources().getResourceName(id);
                                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                                } else {
                                    // root and the second cast are the same object, so getRoot and
                                    // the content parameter both refer to the view passed to bind.
                                    return new SearchBarBinding(root, icon, (ConstraintLayout) rootView, input, divider, image, frame, roundImage, actionButton);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static SearchBarBinding inflate(LayoutInflater inflater) {
        // With no parent, the inflater has no container to build layout params from, so the
        // layout_ attributes on the layout's root are not applied until the caller adds the view
        // with its own params.
        return inflateWithParent(inflater, null, false);
    }

    public static SearchBarBinding inflateWithParent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false still lets the inflater build layout params from
        // parent. Attaching is done by hand below, so parent must be non-null whenever
        // attachToParent is true, or addView throws NullPointerException.
        View view = inflater.inflate(LayoutIds.searchBar, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
