/*
 * Binds the text_image layout, a ConstraintLayout root with a title, an icon image and three
 * further text views. inflate builds the tree from LayoutRes.text_image and passes it to bind,
 * which looks up the five children in field order and builds the binding only when all exist.
 * Otherwise it throws a NullPointerException naming the first missing view.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class TextImageBinding {
  private final ConstraintLayout root;

  public final TextView titleText;

  public final ImageView iconImage;

  public final TextView primaryText;

  public final TextView secondaryText;

  public final TextView tertiaryText;

  private TextImageBinding(ConstraintLayout root, TextView titleText, ImageView iconImage,
      TextView primaryText, TextView secondaryText, TextView tertiaryText) {
    this.root = root;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.tertiaryText = tertiaryText;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static TextImageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.text_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TextImageBinding bind(View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id still set;
    // for instance, a missing secondary text leaves id at text_image_secondary_text, and the
    // tertiary text is never searched.
    missingId: {
      id = ViewIds.text_image_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.text_image_icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.text_image_primary_text;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = ViewIds.text_image_secondary_text;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = ViewIds.text_image_tertiary_text;
      TextView tertiaryText = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryText == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout is the last step, so it is reached only with all five
      // children present.
      return new TextImageBinding((ConstraintLayout) rootView, titleText, iconImage, primaryText,
          secondaryText, tertiaryText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
