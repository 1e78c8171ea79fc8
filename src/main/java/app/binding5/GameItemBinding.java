/*
 * Binds a game list-item layout with a ConstraintLayout root to its action button, cover
 * container, label text, rounded icon, name text, badge image and a nested footer
 * ConstraintLayout. inflate creates the root without attaching it, adds it to the parent when
 * attachToParent is true, and passes it to bind. bind checks the seven IDs in a fixed order and
 * throws a NullPointerException naming the first one missing. Otherwise it builds the holder,
 * whose final fields and getRoot give direct access to the views.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.game.view.GameActionButton;

import androidx.viewbinding.ViewBindings;

public final class GameItemBinding {
  @NonNull
  public final GameActionButton actionButton;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RoundCornerImageView coverImage;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final ConstraintLayout footer;

  private GameItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull GameActionButton actionButton, @NonNull FrameLayout container,
      @NonNull TextView titleText, @NonNull RoundCornerImageView coverImage,
      @NonNull TextView nameText, @NonNull ImageView badgeImage,
      @NonNull ConstraintLayout footer) {
    this.root = rootView;
    this.actionButton = actionButton;
    this.container = container;
    this.titleText = titleText;
    this.coverImage = coverImage;
    this.nameText = nameText;
    this.badgeImage = badgeImage;
    this.footer = footer;
  }

  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static GameItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with false gives the root the parent's layout params while leaving
    // attachment to the explicit addView.
    final View root = inflater.inflate(LayoutIds.game_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameItemBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // Each lookup first stores its ID in id, so a break at any step leaves the failing ID for the
    // message.
    missingId: {
      id = ViewIds.action_button;
      final GameActionButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Several fields take IDs with other names: container comes from cover_container, titleText
      // from label_text and coverImage from icon_image. Changes to the layout IDs must be mirrored
      // on these lines.
      id = ViewIds.cover_container;
      final FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ViewIds.label_text;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.icon_image;
      final RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.name_text;
      final TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ViewIds.badge_image;
      final ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      // footer is itself a ConstraintLayout nested inside the root, so the view under this ID must
      // be that type or the assignment's cast fails.
      id = ViewIds.footer;
      final ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout at the top of the layout as well.
      return new GameItemBinding((ConstraintLayout) rootView, actionButton, container, titleText,
          coverImage, nameText, badgeImage, footer);
    }
    // getResourceName converts the leftover id into its resource name for the exception text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
