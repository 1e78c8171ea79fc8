/*
 * Binds an already inflated view to a caption text and a sub text. There is no inflate and no
 * getRoot, so callers supply and keep the root themselves. bind throws a NullPointerException
 * naming the first of the two IDs that is missing.
 */
package app.binding5;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class TwoTextBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  private TwoTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull TextView subtitleText) {
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public static TwoTextBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // caption_text is checked before sub_text, so when both are absent only caption_text is
    // reported.
    missingId: {
      id = ViewIds.caption_text;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.sub_text;
      final TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // Even though the root is not kept, this cast still requires it to be a ConstraintLayout,
      // otherwise ClassCastException.
      return new TwoTextBinding((ConstraintLayout) rootView, titleText, subtitleText);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
