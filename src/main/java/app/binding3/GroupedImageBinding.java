/*
 * Wraps a ConstraintLayout section that holds an image, a progress bar, a Group and several texts.
 * bind requires nine children in a fixed order, and the constructor exposes six of them as fields
 * and the root through getRoot. BarrierFormBinding builds one of these for its fourth section, so
 * a missing child here aborts that outer bind with this class's own error message.
 */
package app.binding3;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import app.resources.ViewIds;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import androidx.viewbinding.ViewBindings;

public final class GroupedImageBinding {
  /**
   * A ConstraintLayout Group is a helper view found by id like any other child, and it must exist
   * under ViewIds.group.
   */
  public final Group group;

  public final ProgressBar progressBar;

  public final ImageView iconImage;

  public final TextView detailText;

  public final TextView titleText;

  public final TextView unitText;

  private final ConstraintLayout rootLayout;

  private GroupedImageBinding(ConstraintLayout rootLayout, RoundCornerImageView cornerImage,
      ImageView badgeImage, ProgressBar progressBar, Group group, ImageView iconImage,
      TextView titleText, TextView subtitleText, TextView detailText, TextView unitText) {
    this.rootLayout = rootLayout;
    this.progressBar = progressBar;
    this.group = group;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.detailText = detailText;
    this.unitText = unitText;
  }

  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * The corner image, badge image and subtitle text are checked here as well, so bind fails when
   * any of them is absent from the layout.
   */
  public static GroupedImageBinding bind(View rootView) {
    int id;
    id = ViewIds.cornerImage;
    RoundCornerImageView cornerImage = ViewBindings.findChildViewById(rootView, id);
    if (cornerImage != null) {
      id = ViewIds.groupBadgeImage;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage != null) {
        id = ViewIds.groupProgressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar != null) {
          id = ViewIds.group;
          Group group = ViewBindings.findChildViewById(rootView, id);
          if (group != null) {
            id = ViewIds.groupIconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage != null) {
              id = ViewIds.groupTitleText;
              TextView titleText = ViewBindings.findChildViewById(rootView, id);
              if (titleText != null) {
                id = ViewIds.groupSubtitleText;
                TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                if (subtitleText != null) {
                  id = ViewIds.groupDetailText;
                  TextView detailText = ViewBindings.findChildViewById(rootView, id);
                  if (detailText != null) {
                    id = ViewIds.unitText;
                    TextView unitText = ViewBindings.findChildViewById(rootView, id);
                    if (unitText != null) {
                      // The root is cast to ConstraintLayout last, after all nine lookups pass.
                      return new GroupedImageBinding((ConstraintLayout) rootView, cornerImage, badgeImage, progressBar, group, iconImage, titleText, subtitleText, detailText, unitText);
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
    // Example: a layout missing only unitText passes eight checks and then reports the resource
    // name of ViewIds.unitText.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
