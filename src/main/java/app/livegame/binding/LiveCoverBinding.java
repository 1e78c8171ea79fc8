/*
 * Binds an already inflated cover layout for the live game plugin, under a ConstraintLayout root.
 * There is no inflate here, so callers pass an existing root to bind. bind looks up a rounded
 * cover image, an icon, a rounded frame, a debug image, a guideline and three text views in a
 * fixed order. It throws a NullPointerException naming the first ID it cannot find, and the result
 * exposes six of those views plus the root.
 */
package app.livegame.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

import androidx.viewbinding.ViewBindings;

public final class LiveCoverBinding {

  private final ConstraintLayout rootView;

  public final RoundCornerImageView coverImage;
  public final ImageView iconView;
  public final RoundCornerFrameLayout frameLayout;
  public final TextView titleView;
  public final TextView subtitleView;
  public final TextView countView;

  private LiveCoverBinding(ConstraintLayout rootView, RoundCornerImageView coverImage,
                           ImageView iconView, RoundCornerFrameLayout frameLayout,
                           ImageView debugImageView, Guideline guideline, TextView titleView,
                           TextView subtitleView, TextView countView) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.iconView = iconView;
    this.frameLayout = frameLayout;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.countView = countView;
  }

  public static LiveCoverBinding bind(View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it holds the ID that returned null;
    // with every view present except cover_count, the error names cover_count.
    missingId: {
      id = LiveGameResIds.cover_image;
      // The generic findChildViewById infers the target type from the variable, so a view of
      // another class under this ID throws ClassCastException here instead of producing null.
      RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = LiveGameResIds.cover_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = LiveGameResIds.cover_frame;
      RoundCornerFrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = LiveGameResIds.cover_debug_image;
      ImageView debugImageView = ViewBindings.findChildViewById(rootView, id);
      if (debugImageView == null) {
        break missingId;
      }

      // A Guideline is a child view of the ConstraintLayout, so it is found like any other child
      // and must be present for bind to succeed.
      id = LiveGameResIds.cover_guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = LiveGameResIds.cover_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = LiveGameResIds.cover_subtitle;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = LiveGameResIds.cover_count;
      TextView countView = ViewBindings.findChildViewById(rootView, id);
      if (countView == null) {
        break missingId;
      }

      // The root cast comes after all eight lookups pass, so a root that is not a ConstraintLayout
      // fails with ClassCastException, not the missing-ID error.
      return new LiveCoverBinding((ConstraintLayout) rootView, coverImage, iconView, frameLayout,
          debugImageView, guideline, titleView, subtitleView, countView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
