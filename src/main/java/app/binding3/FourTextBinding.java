/*
 * Binds four text views of the four_text layout, which is inflated straight into a caller-supplied
 * parent instead of producing a root of its own. The binding keeps no root reference; its fields
 * are found by searching the parent after inflation.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import java.util.Objects;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class FourTextBinding {
  public final TextView topText;

  public final TextView bottomText;

  public final TextView leftText;

  public final TextView rightText;

  private FourTextBinding(
      View rootView,
      TextView topText,
      TextView bottomText,
      TextView leftText,
      TextView rightText) {
    this.topText = topText;
    this.bottomText = bottomText;
    this.leftText = leftText;
    this.rightText = rightText;
  }

  public static FourTextBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // A parent is required because the layout's views are placed directly inside it; a null parent
    // fails here with the message "parent" before inflation starts.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated content to parent, so bind has to search
    // parent itself for the four ids.
    inflater.inflate(LayoutRes.four_text, parent);
    return bind(parent);
  }

  public static FourTextBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.four_text_top_text;
      TextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      id = ViewIds.four_text_bottom_text;
      TextView bottomText = ViewBindings.findChildViewById(rootView, id);
      if (bottomText == null) {
        break missingId;
      }

      id = ViewIds.four_text_left_text;
      TextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = ViewIds.four_text_right_text;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      return new FourTextBinding(rootView, topText, bottomText, leftText, rightText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
