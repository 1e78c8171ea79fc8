/*
 * Binds the playing-game banner layout, whose root is a RoundCornerFrameLayout. bind looks up nine
 * required children, from the action button to the right barrier, stops at the first null and
 * throws with that view's resource name. inflate always creates the view detached and attaches it
 * to the parent only on request before binding. Eight child views are kept as public fields; the
 * barrier is required but not stored.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudpc.R;

public final class PlayingGameBannerBinding {
    /**
     * Typed as the concrete RoundCornerFrameLayout so getRootView needs no cast.
     */
    private final RoundCornerFrameLayout rootView;

    public final Button actionButton;

    public final ImageView arrowButton;

    public final ConstraintLayout bannerContent;

    public final ImageView closeButton;

    public final RoundCornerImageView gameIcon;

    public final TextView gameName;

    public final Button playButton;

    public final TextView playingDetail;

    /**
     * Assigns the views bind resolved; rightBarrie is accepted but not kept.
     */
    private PlayingGameBannerBinding(RoundCornerFrameLayout rootView, Button actionButton,
            ImageView arrowButton, ConstraintLayout bannerContent, ImageView closeButton,
            RoundCornerImageView gameIcon, TextView gameName, Button playButton,
            TextView playingDetail, Barrier rightBarrie) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.arrowButton = arrowButton;
        this.bannerContent = bannerContent;
        this.closeButton = closeButton;
        this.gameIcon = gameIcon;
        this.gameName = gameName;
        this.playButton = playButton;
        this.playingDetail = playingDetail;
    }

    @NonNull
    public RoundCornerFrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static PlayingGameBannerBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that, after a break, it still holds the missing id.
        int id;
        missingId: {
            id = R.id.action_btn;
            Button actionButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.arrow_btn;
            ImageView arrowButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (arrowButton == null) {
                break missingId;
            }

            // Here bannerContent is a ConstraintLayout inside the frame root, whereas in the pay
            // banners the ConstraintLayout is the root itself.
            id = R.id.banner_content;
            ConstraintLayout bannerContent = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bannerContent == null) {
                break missingId;
            }

            id = R.id.close_btn;
            ImageView closeButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.game_icon;
            RoundCornerImageView gameIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (gameIcon == null) {
                break missingId;
            }

            id = R.id.game_name;
            TextView gameName = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (gameName == null) {
                break missingId;
            }

            id = R.id.play_btn;
            Button playButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.playing_detail;
            TextView playingDetail = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (playingDetail == null) {
                break missingId;
            }

            // A Barrier only positions other views, yet it still counts as required: without it
            // bind throws.
            id = R.id.right_barrier;
            Barrier rightBarrie = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (rightBarrie == null) {
                break missingId;
            }

            // Casting the root fails with ClassCastException if the layout root is of another
            // type.
            return new PlayingGameBannerBinding((RoundCornerFrameLayout) rootView, actionButton,
                    arrowButton, bannerContent, closeButton, gameIcon, gameName, playButton,
                    playingDetail, rightBarrie);
        }
        // The failing id becomes its full resource name for the message; e.g. a missing play
        // button names play_btn.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PlayingGameBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlayingGameBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the layout root itself; attaching happens
        // next only when asked.
        View root = inflater.inflate(R.layout.main_ui_playing_game_banner, parent, false);
        // A true flag needs a non-null parent, otherwise addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
