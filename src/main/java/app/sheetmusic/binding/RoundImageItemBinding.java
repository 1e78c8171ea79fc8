/*
 * Binds a list item made of a rounded-corner image and a label under a ConstraintLayout root, and
 * exposes just those two views. bind looks up the image and then the label. A missing one ends the
 * bind with a NullPointerException that names its id.
 */
package app.sheetmusic.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

import sheetmusic.ResourceIds;

public final class RoundImageItemBinding {
  public final RoundCornerImageView imageView;

  public final TextView labelView;

  private RoundImageItemBinding(ConstraintLayout rootView, RoundCornerImageView imageView,
      TextView labelView, ConstraintLayout rootView_) {
    this.imageView = imageView;
    this.labelView = labelView;
  }

  /**
   * Neither child is stored until both lookups succeed, so a partly matching layout yields no
   * holder at all.
   */
  public static RoundImageItemBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      id = ResourceIds.coverImage;
      RoundCornerImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      // Cast only after both children are found. A root that is not a ConstraintLayout throws a
      // ClassCastException here.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      return new RoundImageItemBinding(rootView_, imageView, labelView, rootView_);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
