/*
 * Creates and binds the round-cornered banner layout, exposing its image and content views. The
 * inflate method builds the view tree, optionally attaches it, then hands it to bind, which checks
 * both children before wrapping them with the RoundCornerFrameLayout root.
 */
package banner.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.plugin.banner.R;

public final class RoundBannerBinding {
  public final ImageView image;

  public final View content;

  private final RoundCornerFrameLayout rootView;

  private RoundBannerBinding(RoundCornerFrameLayout rootView, ImageView image, View content) {
    this.rootView = rootView;
    this.image = image;
    this.content = content;
  }

  public RoundCornerFrameLayout getRoot() {
    return rootView;
  }

  public static RoundBannerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false returns the inflated root rather than the parent, which
    // bind needs. Attaching is then done by hand, so parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.round_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Stops at the first of round_image or round_content that is absent and throws with its resource
   * name.
   */
  public static RoundBannerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.round_image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.round_content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      return new RoundBannerBinding((RoundCornerFrameLayout) rootView, image, content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
