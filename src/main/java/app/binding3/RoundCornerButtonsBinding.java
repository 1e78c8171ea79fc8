/*
 * Binds a two-button dialog whose root is a RoundCornerFrameLayout. bind looks up the cancel
 * button, the title, the message and the confirm button in that order, and the constructor stores
 * them in public final fields.
 */
package app.binding3;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources.ViewIds;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import androidx.viewbinding.ViewBindings;

public final class RoundCornerButtonsBinding {
  public final Button cancelButton;

  public final Button confirmButton;

  public final TextView titleText;

  public final TextView messageText;

  private RoundCornerButtonsBinding(RoundCornerFrameLayout rootLayout, Button cancelButton,
      TextView titleText, TextView messageText, Button confirmButton) {
    this.cancelButton = cancelButton;
    this.titleText = titleText;
    this.messageText = messageText;
    this.confirmButton = confirmButton;
  }

  /**
   * rootView must be a RoundCornerFrameLayout. The cast runs only after all four children are
   * found, so a wrong root type throws ClassCastException instead of the missing-view
   * NullPointerException.
   */
  public static RoundCornerButtonsBinding bind(View rootView) {
    int id;
    id = ViewIds.cancelButton;
    Button cancelButton = ViewBindings.findChildViewById(rootView, id);
    if (cancelButton != null) {
      id = ViewIds.dialogTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText != null) {
        id = ViewIds.dialogMessageText;
        TextView messageText = ViewBindings.findChildViewById(rootView, id);
        if (messageText != null) {
          id = ViewIds.confirmButton;
          Button confirmButton = ViewBindings.findChildViewById(rootView, id);
          if (confirmButton != null) {
            return new RoundCornerButtonsBinding((RoundCornerFrameLayout) rootView, cancelButton, titleText, messageText, confirmButton);
          }
        }
      }
    }
    // id holds the first required view that was not found
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if the cancel button and title exist but ViewIds.dialogMessageText does not, the
    // confirm button is never looked up and the message names the dialog message resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
