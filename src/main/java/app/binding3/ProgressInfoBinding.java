/*
 * Binds a progress row whose root is a ConstraintLayout. bind requires eleven children, found by
 * id in order, and throws a NullPointerException naming the first missing one. The private
 * constructor stores the title, subtitle, status and detail texts, the icon and close images and
 * the progress bar in public final fields. No getRoot is provided, so callers keep their own
 * reference to the root view.
 */
package app.binding3;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ProgressInfoBinding {
  public final TextView titleText;

  public final TextView subtitleText;

  /**
   * Must be a ProgressBar under ViewIds.progressBar.
   */
  public final ProgressBar progressBar;

  public final ImageView iconImage;

  public final ImageView closeImage;

  public final TextView statusText;

  public final TextView detailText;

  private ProgressInfoBinding(ConstraintLayout rootLayout, TextView titleText, ImageView iconImage,
      ConstraintLayout progressLayout, TextView subtitleText, ImageView stateImage,
      ProgressBar progressBar, View dividerView, ImageView avatarImage, TextView statusText,
      TextView detailText, ImageView closeImage) {
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.subtitleText = subtitleText;
    this.progressBar = progressBar;
    this.statusText = statusText;
    this.detailText = detailText;
    this.closeImage = closeImage;
  }

  /**
   * Besides the stored views, bind requires the progress layout, the state image, the divider and
   * the avatar image, so the layout must contain all eleven ids.
   */
  public static ProgressInfoBinding bind(View rootView) {
    int id;
    id = ViewIds.progressTitleText;
    TextView titleText = ViewBindings.findChildViewById(rootView, id);
    if (titleText != null) {
      id = ViewIds.progressIconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage != null) {
        id = ViewIds.contentLayout;
        // Uses the same ViewIds.contentLayout constant as InflatedLayoutBinding, which expects a
        // RoundCornerConstraintLayout there. Here any ConstraintLayout is accepted.
        ConstraintLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
        if (progressLayout != null) {
          id = ViewIds.progressSubtitleText;
          TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
          if (subtitleText != null) {
            id = ViewIds.stateImage;
            ImageView stateImage = ViewBindings.findChildViewById(rootView, id);
            if (stateImage != null) {
              id = ViewIds.progressBar;
              ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
              if (progressBar != null) {
                id = ViewIds.dividerView;
                // Typed as plain View, so a view of any class passes this check as long as the id
                // exists.
                View dividerView = ViewBindings.findChildViewById(rootView, id);
                if (dividerView != null) {
                  id = ViewIds.progressAvatarImage;
                  ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
                  if (avatarImage != null) {
                    id = ViewIds.progressStatusText;
                    TextView statusText = ViewBindings.findChildViewById(rootView, id);
                    if (statusText != null) {
                      id = ViewIds.progressDetailText;
                      TextView detailText = ViewBindings.findChildViewById(rootView, id);
                      if (detailText != null) {
                        id = ViewIds.closeImage;
                        ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
                        if (closeImage != null) {
                          // The root is cast to ConstraintLayout only here, after all eleven
                          // lookups.
                          return new ProgressInfoBinding((ConstraintLayout) rootView, titleText, iconImage, progressLayout, subtitleText, stateImage, progressBar, dividerView, avatarImage, statusText, detailText, closeImage);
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
    // id holds the first required view that was not found
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
