/*
 * Gives typed access to the label and value text views of the linear_text layout, whose root must
 * be a LinearLayout. inflate builds the tree and passes its root to bind, which requires both
 * views and otherwise throws a NullPointerException naming the missing one.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class LinearTextBinding {
  private final LinearLayout root;

  public final TextView labelText;

  public final TextView valueText;

  private LinearTextBinding(LinearLayout root, TextView labelText, TextView valueText) {
    this.root = root;
    this.labelText = labelText;
    this.valueText = valueText;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static LinearTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.linear_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LinearTextBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.linear_text_label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ViewIds.linear_text_value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The cast is reached only when both lookups succeed; if the value view were missing, id
      // would still hold linear_text_value_text and the exception below would name it.
      return new LinearTextBinding((LinearLayout) rootView, labelText, valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
