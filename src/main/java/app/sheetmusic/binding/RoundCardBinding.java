/*
 * Inflates or binds a small rounded card whose root is a RoundCornerConstraintLayout holding an
 * image view and a text view. inflate creates the tree, may add it to a parent, and passes it to
 * bind. bind looks up the image and then the text by id. It throws a NullPointerException that
 * names the first id it cannot find.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

public final class RoundCardBinding {
  private final RoundCornerConstraintLayout rootView;

  public final ImageView imageView;

  public final TextView textView;

  private RoundCardBinding(RoundCornerConstraintLayout rootView, ImageView imageView,
      TextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
  }

  public RoundCornerConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The image id is checked before the text id, so if both are missing, the error names the image
   * id.
   */
  public static RoundCardBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      id = ResourceIds.iconImage;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root must be a RoundCornerConstraintLayout. Any other type fails at this cast with a
      // ClassCastException once both children are found.
      return new RoundCardBinding((RoundCornerConstraintLayout) rootView, imageView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Only the form that takes a parent is offered. When attachToParent is true, parent must be
   * non-null, because the root is added through parent.addView.
   */
  public static RoundCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.roundCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
