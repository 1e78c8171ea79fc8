/*
 * Binds a card layout with a ConstraintLayout root to four required children: a title text, two
 * rounded images and an info text. inflate builds the layout detached, adds it to the parent only
 * when asked, and then delegates to bind. bind resolves the children in order and stops at the
 * first missing one with a NullPointerException naming that ID.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

import androidx.viewbinding.ViewBindings;

public final class GameCard2Binding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final RoundCornerImageView leftImage;

  @NonNull
  public final RoundCornerImageView rightImage;

  @NonNull
  public final TextView infoText;

  private GameCard2Binding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull RoundCornerImageView leftImage, @NonNull RoundCornerImageView rightImage,
      @NonNull TextView infoText) {
    this.root = rootView;
    this.titleText = titleText;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.infoText = infoText;
  }

  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static GameCard2Binding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // The parent here only provides layout params; the root is attached by addView when
    // attachToParent is true, never by the inflater.
    final View root = inflater.inflate(LayoutIds.game_card2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameCard2Binding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // id is updated before each lookup, so when the block is left through break it holds exactly
    // the ID that returned null.
    missingId: {
      id = ViewIds.action_button;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.left_image;
      final RoundCornerImageView leftImage = ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = ViewIds.thumb_image;
      final RoundCornerImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = ViewIds.info_text;
      final TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the cast fails with ClassCastException if
      // the root is not a ConstraintLayout.
      return new GameCard2Binding((ConstraintLayout) rootView, titleText, leftImage, rightImage,
          infoText);
    }
    // For example, if left_image is absent, id still holds that constant when control lands here,
    // and the message carries its resource name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
