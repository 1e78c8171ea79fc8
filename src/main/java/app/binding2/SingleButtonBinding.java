/*
 * Wraps a ConstraintLayout root holding one Button, found by ResIdBulk.singleButton, and throws
 * with that id's resource name if the button is absent.
 */
package app.binding2;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.idsB.ResIdBulk;

import androidx.viewbinding.ViewBindings;

public final class SingleButtonBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  private SingleButtonBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton) {
    this.rootView = rootView;
    this.actionButton = actionButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleButtonBinding bind(@NonNull View rootView) {
    String missingId;
    // With a single lookup, no labeled block is needed; the check throws right here with the
    // resource name of this id.
    int id = ResIdBulk.singleButton;
    Button actionButton = ViewBindings.findChildViewById(rootView, id);
    if (actionButton == null) {
      missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast throws ClassCastException when rootView is not a ConstraintLayout, even if the
    // button was found.
    return new SingleButtonBinding((ConstraintLayout) rootView, actionButton);
  }
}
