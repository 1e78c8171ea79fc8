/*
 * Checks that a ConstraintLayout contains its required image child and keeps only the root, which
 * getRoot returns to the enclosing binding or caller.
 */
package app.binding3;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ConstraintImageBinding {
  private final ConstraintLayout rootLayout;

  private ConstraintImageBinding(ConstraintLayout rootLayout, ImageView imageView) {
    this.rootLayout = rootLayout;
  }

  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * BarrierFormBinding uses this for its third section. rootView must be a ConstraintLayout, or
   * the cast throws ClassCastException once the image has been found.
   */
  public static ConstraintImageBinding bind(View rootView) {
    int id;
    id = ViewIds.sectionImage;
    ImageView imageView = ViewBindings.findChildViewById(rootView, id);
    if (imageView != null) {
      return new ConstraintImageBinding((ConstraintLayout) rootView, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
