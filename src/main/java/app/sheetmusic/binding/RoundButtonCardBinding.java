/*
 * Inflates or binds a card layout under a ConstraintLayout root and exposes a rounded-corner
 * button, a title label, a subtitle label and a rounded-corner thumbnail image. inflate builds the
 * view tree, optionally adds it to a parent, and always ends in bind. bind resolves the four ids
 * in a fixed order. The first absent id raises a NullPointerException that carries its resource
 * name.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

public final class RoundButtonCardBinding {
  private final ConstraintLayout rootView;

  public final RoundCornerButton actionButton;

  public final TextView titleLabel;

  public final TextView subtitleLabel;

  public final RoundCornerImageView thumbnailView;

  private RoundButtonCardBinding(ConstraintLayout rootView, RoundCornerButton actionButton,
      TextView titleLabel, TextView subtitleLabel, RoundCornerImageView thumbnailView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.titleLabel = titleLabel;
    this.subtitleLabel = subtitleLabel;
    this.thumbnailView = thumbnailView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The views are typed by their declared classes, so the layout must use RoundCornerButton and
   * RoundCornerImageView for these ids. Plain Button or ImageView views would fail when assigned.
   */
  public static RoundButtonCardBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      id = ResourceIds.cardActionButton;
      RoundCornerButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.cardTitle;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = ResourceIds.cardSubtitle;
      TextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLabel == null) {
        break missingId;
      }

      id = ResourceIds.cardThumbnail;
      RoundCornerImageView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }

      // Casting after the lookups means a root of the wrong type fails here with a
      // ClassCastException, and not with the missing-view message.
      return new RoundButtonCardBinding((ConstraintLayout) rootView, actionButton, titleLabel,
          subtitleLabel, thumbnailView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * This layout offers only this three-argument form, so callers must pass a parent argument
   * explicitly; null is allowed only when attachToParent is false.
   */
  public static RoundButtonCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false to the inflater keeps the inflated root as the return value while still using
    // the parent's layout params. Attaching happens below, only on request.
    View root = inflater.inflate(LayoutIds.roundButtonCard, parent, false);
    // parent.addView runs only when asked, and it needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
