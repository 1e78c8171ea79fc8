/*
 * Inflates and binds a card layout whose root is a ConstraintLayout. The inflate overloads build
 * the view tree from LayoutRes.inflatedLayout and then call bind. bind looks up ten required
 * children in order and throws a NullPointerException naming the first one missing. The resulting
 * object keeps the root for getRoot and exposes the images, the card container and the texts as
 * public final fields.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import androidx.viewbinding.ViewBindings;

public final class InflatedLayoutBinding {
  public final RoundCornerImageView avatarImage;

  public final ImageView leftImage;

  public final ImageView rightImage;

  /**
   * Read from ViewIds.contentLayout, and it must be a RoundCornerConstraintLayout.
   */
  public final RoundCornerConstraintLayout cardLayout;

  public final TextView nameText;

  public final TextView descriptionText;

  public final TextView priceText;

  public final TextView actionText;

  private final ConstraintLayout rootLayout;

  private InflatedLayoutBinding(ConstraintLayout rootLayout, ImageView leftImage,
      ImageView rightImage, RoundCornerImageView avatarImage, RoundCornerConstraintLayout cardLayout,
      TextView nameText, ConstraintLayout detailLayout, Guideline guideline,
      TextView descriptionText, TextView priceText, TextView actionText) {
    this.rootLayout = rootLayout;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.avatarImage = avatarImage;
    this.cardLayout = cardLayout;
    this.nameText = nameText;
    this.descriptionText = descriptionText;
    this.priceText = priceText;
    this.actionText = actionText;
  }

  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Besides the exposed views, bind also requires the detail layout and the guideline, so a layout
   * lacking either one fails here.
   */
  public static InflatedLayoutBinding bind(View rootView) {
    int id;
    id = ViewIds.leftImage;
    ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
    if (leftImage != null) {
      id = ViewIds.rightImage;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage != null) {
        id = ViewIds.cardAvatarImage;
        RoundCornerImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
        if (avatarImage != null) {
          id = ViewIds.contentLayout;
          RoundCornerConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
          if (cardLayout != null) {
            id = ViewIds.nameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText != null) {
              id = ViewIds.detailLayout;
              ConstraintLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
              if (detailLayout != null) {
                id = ViewIds.guideline;
                Guideline guideline = ViewBindings.findChildViewById(rootView, id);
                if (guideline != null) {
                  id = ViewIds.descriptionText;
                  TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
                  if (descriptionText != null) {
                    id = ViewIds.priceText;
                    TextView priceText = ViewBindings.findChildViewById(rootView, id);
                    if (priceText != null) {
                      id = ViewIds.actionText;
                      TextView actionText = ViewBindings.findChildViewById(rootView, id);
                      if (actionText != null) {
                        return new InflatedLayoutBinding((ConstraintLayout) rootView, leftImage, rightImage, avatarImage, cardLayout, nameText, detailLayout, guideline, descriptionText, priceText, actionText);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // id holds the first required view that was not found
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Same as inflate(inflater, null, false): the inflater gets no parent for layout params, and the
   * view is not attached to anything.
   */
  public static InflatedLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static InflatedLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent lets the inflater create layout params from it. attachToRoot is false, so the
    // view is not added yet and this method decides about attachment itself.
    View root = inflater.inflate(LayoutRes.inflatedLayout, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so a missing child throws while the root is already
    // inside parent.
    return bind(root);
  }
}
