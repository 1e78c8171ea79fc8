/*
 * Wraps the frame layout, whose root is a FrameLayout, and exposes only that root through getRoot.
 * bind still checks that the badge text and loading image exist under the root and fails with a
 * NullPointerException naming the first one missing.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class FrameLayoutBinding {
  private final FrameLayout root;

  private FrameLayoutBinding(FrameLayout root, TextView badgeText, FrameLayout logFrame,
      ImageView loadingImage) {
    this.root = root;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static FrameLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FrameLayoutBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.frame_badge_text;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      // The frame itself is taken from rootView by a cast rather than an id lookup, so it cannot
      // trigger the missing-view error; a root that is not a FrameLayout throws ClassCastException
      // here, before the loading image is checked.
      FrameLayout logFrame = (FrameLayout) rootView;

      id = ViewIds.frame_loading_image;
      ImageView loadingImage = ViewBindings.findChildViewById(rootView, id);
      if (loadingImage == null) {
        break missingId;
      }

      return new FrameLayoutBinding((FrameLayout) rootView, badgeText, logFrame, loadingImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
