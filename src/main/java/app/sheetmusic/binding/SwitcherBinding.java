/*
 * Binds four required views of a switcher layout that is inflated straight into a caller's parent.
 * inflate attaches the layout to parent and then binds parent itself, so every lookup searches
 * parent's subtree rather than a separate root.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import java.util.Objects;

public final class SwitcherBinding {
  public final ImageSwitcher imageSwitcher;

  public final View overlay;

  public final TextView label;

  public final TextSwitcher textSwitcher;

  private SwitcherBinding(View rootView, ImageSwitcher imageSwitcher, View overlay, TextView label,
      TextSwitcher textSwitcher) {
    this.imageSwitcher = imageSwitcher;
    this.overlay = overlay;
    this.label = label;
    this.textSwitcher = textSwitcher;
  }

  /**
   * rootView is the container that holds the layout. The first of image_switcher, overlay, label
   * or text_switcher not found below it is named in the exception.
   */
  public static SwitcherBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = sheetmusic.ResourceIds.image_switcher;
      ImageSwitcher imageSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (imageSwitcher == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = sheetmusic.ResourceIds.text_switcher;
      TextSwitcher textSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (textSwitcher == null) {
        break missingId;
      }

      return new SwitcherBinding(rootView, imageSwitcher, overlay, label, textSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SwitcherBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // parent is required because inflation attaches to it; a null parent fails here with the
    // message parent.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate adds the inflated views to parent and returns parent, so its result
    // is not kept.
    inflater.inflate(sheetmusic.LayoutIds.switcher, parent);
    // bind searches all of parent, so a view with a matching id already in an earlier child of
    // parent can be found instead of the new one.
    return bind(parent);
  }
}
