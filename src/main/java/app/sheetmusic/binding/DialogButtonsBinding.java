/*
 * Looks up three child views under a dialog root and wraps them in a holder with public fields.
 * The three views are a text view and two buttons. bind looks up four ids in a fixed order and
 * stops at the first one that is absent. It then throws a NullPointerException that names that id.
 * The root is cast to ConstraintLayout only after all four lookups succeed.
 */
package app.sheetmusic.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import sheetmusic.ResourceIds;

public final class DialogButtonsBinding {
  public final Button buttonA;

  public final Button buttonB;

  public final TextView includedBinding;

  private DialogButtonsBinding(ConstraintLayout rootView, TextView root, Button buttonA,
      Button buttonB, TextView includedBinding) {
    this.buttonA = buttonA;
    this.buttonB = buttonB;
    this.includedBinding = includedBinding;
  }

  /**
   * rootView must be a ConstraintLayout. A root of another type passes every lookup and then fails
   * at the cast with a ClassCastException.
   */
  public static DialogButtonsBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      id = ResourceIds.messageText;
      TextView root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = ResourceIds.cancelButton;
      Button buttonA = ViewBindings.findChildViewById(rootView, id);
      if (buttonA == null) {
        break missingId;
      }

      id = ResourceIds.confirmButton;
      Button buttonB = ViewBindings.findChildViewById(rootView, id);
      if (buttonB == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView includedBinding = ViewBindings.findChildViewById(rootView, id);
      if (includedBinding == null) {
        break missingId;
      }

      return new DialogButtonsBinding((ConstraintLayout) rootView, root, buttonA, buttonB,
          includedBinding);
    }
    // id still holds the last id that was tried, so the message names the first view that could
    // not be found. getResourceName renders that id in its package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
