/*
 * Binds the views of the button_panel layout to typed public fields so callers need not look them
 * up by id. inflate builds the view tree from LayoutRes.button_panel, optionally attaches it to
 * the parent, and hands it to bind. bind locates nine children by id in a fixed order and calls
 * the private constructor only when every one is found. The first missing view stops the search
 * and raises a NullPointerException naming that view's resource, so a returned binding always has
 * all nine fields non-null.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class ButtonPanelBinding2 {
  /**
   * Root of the inflated tree, typed as ConstraintLayout because bind casts the root view to that
   * class.
   */
  private final ConstraintLayout root;

  public final View divider;

  public final TextView titleText;

  public final TextView descriptionText;

  public final Button actionButton;

  public final TextView priceText;

  public final TextView typeText;

  public final ImageView thumbnailImage;

  public final TextView countdownText;

  public final LinearLayout controlsLayout;

  private ButtonPanelBinding2(ConstraintLayout root, View divider, TextView titleText,
      TextView descriptionText, Button actionButton, TextView priceText, TextView typeText,
      ImageView thumbnailImage, TextView countdownText, LinearLayout controlsLayout) {
    this.root = root;
    this.divider = divider;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.actionButton = actionButton;
    this.priceText = priceText;
    this.typeText = typeText;
    this.thumbnailImage = thumbnailImage;
    this.countdownText = countdownText;
    this.controlsLayout = controlsLayout;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static ButtonPanelBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent to build layout params for the root,
    // while the flag below decides whether to attach; a null parent is accepted here but then
    // fails at addView if attachToParent is true.
    View root = inflater.inflate(LayoutRes.button_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ButtonPanelBinding2 bind(View rootView) {
    int id;
    // id is declared outside the labeled block so that, after any break, it still holds the id
    // whose lookup failed, and the message below reports that id.
    missingId: {
      id = ViewIds.button_panel_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.button_panel_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.button_panel_description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = ViewIds.button_panel_action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.button_panel_price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = ViewIds.button_panel_type_text;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      id = ViewIds.button_panel_thumbnail_image;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = ViewIds.button_panel_countdown_text;
      TextView countdownText = ViewBindings.findChildViewById(rootView, id);
      if (countdownText == null) {
        break missingId;
      }

      id = ViewIds.button_panel_controls_layout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      // The cast runs only after all nine children are found, so a layout whose root is not a
      // ConstraintLayout fails with ClassCastException rather than with the missing-view error.
      return new ButtonPanelBinding2((ConstraintLayout) rootView, divider, titleText,
          descriptionText, actionButton, priceText, typeText, thumbnailImage, countdownText,
          controlsLayout);
    }
    // getResourceName turns the failing int id into its package:type/entry name; for example, a
    // missing title yields a message ending in the button_panel_title_text entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
