/*
 * Binds a FrameLayout root that holds an ImageSwitcher, and exposes the switcher and the root.
 * bind first casts the root, then requires two child ids to be present. Either absent id ends the
 * bind with a NullPointerException that names it.
 */
package app.sheetmusic.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;

import androidx.viewbinding.ViewBindings;

import sheetmusic.ResourceIds;

public final class ImageSwitcherBinding {
  private final FrameLayout rootView;

  public final ImageSwitcher imageSwitcher;

  private ImageSwitcherBinding(FrameLayout rootView, FrameLayout root, View imageSwitcherNext,
      ImageSwitcher imageSwitcher) {
    this.rootView = rootView;
    this.imageSwitcher = imageSwitcher;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ImageSwitcherBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      // The cast runs before any lookup. A root of the wrong type therefore fails with a
      // ClassCastException even if both child views exist.
      FrameLayout root = (FrameLayout) rootView;

      // Checked first, so if both views are absent, the error names this id.
      id = ResourceIds.imageSwitcherNext;
      View imageSwitcherNext = ViewBindings.findChildViewById(rootView, id);
      if (imageSwitcherNext == null) {
        break missingId;
      }

      id = ResourceIds.imageSwitcher;
      ImageSwitcher imageSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (imageSwitcher == null) {
        break missingId;
      }

      // The same FrameLayout is passed for both root parameters; only the first is stored and
      // returned by getRoot.
      return new ImageSwitcherBinding(root, root, imageSwitcherNext, imageSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
