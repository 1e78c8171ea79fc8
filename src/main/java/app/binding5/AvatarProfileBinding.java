/*
 * Binds a profile layout whose root is a ConstraintLayout and exposes its avatar, text and frame
 * views as public fields. inflate creates the layout, optionally attaches it, and passes the new
 * root to bind. bind resolves eight child views in order and fails on the first one that is
 * absent. A Guideline is among the required views, but no field keeps it, so it only has to exist
 * for binding to succeed.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.view.AvatarView;
import com.netease.android.cloudgame.view.NicknameTextView;

/**
 * Instances come only from bind, since the constructor is private.
 */
public final class AvatarProfileBinding {
    private final ConstraintLayout root;

    public final AvatarView avatar;

    public final TextView nameText;

    public final TextView levelText;

    public final RoundCornerFrameLayout topFrame;

    public final NicknameTextView nickname;

    public final TextView statusText;

    public final RoundCornerFrameLayout bottomFrame;

    private AvatarProfileBinding(ConstraintLayout root, AvatarView avatar, TextView nameText,
            TextView levelText, RoundCornerFrameLayout topFrame, Guideline layoutGuide,
            NicknameTextView nickname, TextView statusText, RoundCornerFrameLayout bottomFrame) {
        this.root = root;
        this.avatar = avatar;
        this.nameText = nameText;
        this.levelText = levelText;
        this.topFrame = topFrame;
        this.nickname = nickname;
        this.statusText = statusText;
        this.bottomFrame = bottomFrame;
    }

    /**
     * Returns the view that was passed to bind, already cast to ConstraintLayout.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static AvatarProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false lets parent supply layout parameters for the root
        // without adding it. Attaching is done separately so that bind receives the inflated root,
        // not the parent. When attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(LayoutIds.avatarProfile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AvatarProfileBinding bind(@NonNull View rootView) {
        // Lookups follow the same order as the constructor arguments, and id always holds the ID
        // of the lookup in progress. After a failure it names the first missing view: for example
        // ViewIds.layoutGuide when the guideline is absent, even though every earlier view was
        // found.
        int id;
        id = ViewIds.avatar;
        AvatarView avatar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (avatar != null) {
            id = ViewIds.nameText;
            TextView nameText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (nameText != null) {
                id = ViewIds.levelText;
                TextView levelText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (levelText != null) {
                    id = ViewIds.topFrame;
                    RoundCornerFrameLayout topFrame = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (topFrame != null) {
                        id = ViewIds.layoutGuide;
                        Guideline layoutGuide = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (layoutGuide != null) {
                            id = ViewIds.nickname;
                            NicknameTextView nickname = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                            if (nickname != null) {
                                id = ViewIds.statusText;
                                TextView statusText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                if (statusText != null) {
                                    id = ViewIds.bottomFrame;
                                    RoundCornerFrameLayout bottomFrame = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                    if (bottomFrame != null) {
                                        // The cast happens only after every child is found, so a
                                        // root of another type fails with ClassCastException
                                        // rather than the missing-view message.
                                        return new AvatarProfileBinding((ConstraintLayout) rootView, avatar, nameText, levelText, topFrame, layoutGuide, nickname, statusText, bottomFrame);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
