/*
 * Gives typed access to the four views of the button_text layout: a button, two text views and an
 * image. inflate creates the tree from LayoutRes.button_text and passes its root to bind, which
 * finds each child by id and builds the binding only if all four exist.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class ButtonTextBinding {
  private final ConstraintLayout root;

  public final Button positiveButton;

  public final TextView titleText;

  public final ImageView logoImage;

  public final TextView infoText;

  private ButtonTextBinding(ConstraintLayout root, Button positiveButton, TextView titleText,
      ImageView logoImage, TextView infoText) {
    this.root = root;
    this.positiveButton = positiveButton;
    this.titleText = titleText;
    this.logoImage = logoImage;
    this.infoText = infoText;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static ButtonTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below through addView when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(LayoutRes.button_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ButtonTextBinding bind(View rootView) {
    int id;
    // Lookups run in field order: positive button, title, logo, info. The first null breaks out
    // with id still naming that view, so only the earliest missing view is reported even if
    // several are absent.
    missingId: {
      id = ViewIds.button_text_positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = ViewIds.button_text_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.button_text_logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = ViewIds.button_text_info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      return new ButtonTextBinding((ConstraintLayout) rootView, positiveButton, titleText, logoImage,
          infoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
