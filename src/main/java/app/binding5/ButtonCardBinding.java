/*
 * Gives typed access to the LayoutIds.buttonCard layout: a button, three texts, a divider, an icon
 * image and a Barrier. inflate builds the view tree and hands its root to bind, which looks up
 * seven children one after another and stops at the first that is absent, throwing a
 * NullPointerException with that view's resource name. Only when all seven are present does the
 * private constructor run, with the root cast to ConstraintLayout.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * Binding for the layout {@code LayoutIds.buttonCard}.
 */
public final class ButtonCardBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView titleText;

  /**
   * Held as a plain View, so any view type found under this ID is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView actionText;

  private ButtonCardBinding(@NonNull ConstraintLayout root, @NonNull Button button,
      @NonNull TextView titleText, @NonNull View divider, @NonNull TextView subtitleText,
      @NonNull ImageView iconImage, @NonNull TextView actionText, @NonNull Barrier barrier) {
    this.root = root;
    this.button = button;
    this.titleText = titleText;
    this.divider = divider;
    this.subtitleText = subtitleText;
    this.iconImage = iconImage;
    this.actionText = actionText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Only this three-argument inflate exists here; callers without a parent pass null and false.
   */
  @NonNull
  public static ButtonCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, parent only supplies layout params for the root; with true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(LayoutIds.buttonCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ButtonCardBinding.bind(root);
  }

  @NonNull
  public static ButtonCardBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // Each step assigns id before searching, so after a break id is the ID of the first missing
    // view. For example, if only the ImageView under ViewIds.viewIdD0 is absent, the four earlier
    // lookups succeed and the error names that ID.
    missingId: {
      id = ViewIds.viewIdLowerA;
      Button button = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerC;
      TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerP;
      View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.viewIdH;
      TextView subtitleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.viewIdD0;
      ImageView iconImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerA1;
      TextView actionText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // The Barrier has to be present as well; if it is absent, binding fails the same way as for
      // any other required view.
      id = ViewIds.viewIdLowerP1;
      Barrier barrier = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      // Every value passed here has already been checked against null, which is what lets the
      // fields carry @NonNull.
      return new ButtonCardBinding((ConstraintLayout) rootView, button, titleText, divider,
          subtitleText, iconImage, actionText, barrier);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
