/*
 * Holds typed references to a ConstraintLayout banner item's image and title views. The static
 * bind method looks up both children under a given root, and getRoot returns that root.
 */
package banner.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.plugin.banner.R;

public final class ConstraintBannerBinding {
  public final ImageView image;

  public final TextView title;

  private final ConstraintLayout rootView;

  private ConstraintBannerBinding(ConstraintLayout rootView, ImageView image, TextView title,
      ConstraintLayout itemLayout) {
    this.rootView = rootView;
    this.image = image;
    this.title = title;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The id is set before each lookup, so a break keeps the first absent one. For example, if the
   * image is found but the title is not, the exception carries the resource name of item_title. A
   * root that is not a ConstraintLayout fails at the cast.
   */
  public static ConstraintBannerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.item_image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      ConstraintLayout layout = (ConstraintLayout) rootView;
      return new ConstraintBannerBinding(layout, image, title, layout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
