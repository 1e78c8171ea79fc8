/*
 * Binds a list-item layout with a ConstraintLayout root to seven required children: an action
 * button, a container frame, a cover image, a rounded icon, a title text, a progress bar view and
 * a status text. inflate inflates without attaching, optionally adds the root to the parent, and
 * delegates to bind. bind resolves each ID in sequence, recording the current one in id, and
 * throws a NullPointerException with that ID's resource name at the first lookup that returns
 * null. Callers reach the views through the public final fields and the root through getRoot.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.game.view.GameDownloadProgressBar;

import androidx.viewbinding.ViewBindings;

public final class GameDownloadItemBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final RoundCornerImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final GameDownloadProgressBar downloadProgress;

  @NonNull
  public final TextView statusText;

  /**
   * Only bind constructs the holder, and only after all seven views were found, so none of the
   * fields can be null.
   */
  private GameDownloadItemBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull FrameLayout container, @NonNull ImageView coverImage,
      @NonNull RoundCornerImageView iconImage, @NonNull TextView titleText,
      @NonNull GameDownloadProgressBar downloadProgress, @NonNull TextView statusText) {
    this.root = rootView;
    this.actionButton = actionButton;
    this.container = container;
    this.coverImage = coverImage;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.downloadProgress = downloadProgress;
    this.statusText = statusText;
  }

  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static GameDownloadItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The root is inflated against the parent for its layout params but not attached; the
    // following check attaches it at most once.
    final View root = inflater.inflate(LayoutIds.game_download_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameDownloadItemBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // Any break out of this block skips the constructor call and falls through to the error path
    // below it.
    missingId: {
      id = ViewIds.action_button;
      final Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.container;
      final FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ViewIds.cover_image;
      final ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.icon_image;
      final RoundCornerImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // Field names and layout IDs differ here: titleText comes from name_text. Renaming the ID in
      // the layout means changing the constant on this line, not the field.
      id = ViewIds.name_text;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The progress bar must be an instance of the declared progress type; the generic lookup's
      // result is cast on assignment, so another view type under this ID throws
      // ClassCastException.
      id = ViewIds.download_progress;
      final GameDownloadProgressBar downloadProgress =
          ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = ViewIds.status_text;
      final TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new GameDownloadItemBinding((ConstraintLayout) rootView, actionButton, container,
          coverImage, iconImage, titleText, downloadProgress, statusText);
    }
    // For example, a layout lacking status_text passes the first six checks, breaks on the
    // seventh, and the message names status_text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
