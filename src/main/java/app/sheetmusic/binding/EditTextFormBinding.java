/*
 * Binds a form layout: a confirm button, an edit field, a check box and a text label, all found
 * under a ConstraintLayout root. bind resolves each view by id in a fixed order and returns a
 * holder that keeps the root for getRoot. The first id that cannot be found aborts the bind with a
 * NullPointerException that carries that id's resource name.
 */
package app.sheetmusic.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import sheetmusic.ResourceIds;

public final class EditTextFormBinding {
  private final ConstraintLayout rootView;

  public final Button confirmButton;

  public final EditText inputField;

  public final CheckBox optionCheckBox;

  public final TextView messageLabel;

  private EditTextFormBinding(ConstraintLayout rootView, Button confirmButton, EditText inputField,
      CheckBox optionCheckBox, TextView messageLabel) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.inputField = inputField;
    this.optionCheckBox = optionCheckBox;
    this.messageLabel = messageLabel;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * ViewBindings.findChildViewById searches beneath rootView, so the ids must belong to
   * descendants of the root and not to the root itself. The four lookups run in the order shown,
   * so when several views are missing, only the first one is reported.
   */
  public static EditTextFormBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      id = ResourceIds.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = ResourceIds.inputEdit;
      EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = ResourceIds.optionCheck;
      CheckBox optionCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (optionCheckBox == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView messageLabel = ViewBindings.findChildViewById(rootView, id);
      if (messageLabel == null) {
        break missingId;
      }

      // The cast is reached only after every lookup has succeeded. A root that is not a
      // ConstraintLayout therefore raises a ClassCastException, not the missing-view error.
      return new EditTextFormBinding((ConstraintLayout) rootView, confirmButton, inputField,
          optionCheckBox, messageLabel);
    }
    // Reached only through a break, with id left at the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
