/*
 * Binds the single_text layout, a LinearLayout root holding one message text view. With only one
 * child to find, bind uses a plain if instead of a labeled block: a missing view throws a
 * NullPointerException naming that id, and otherwise the root is cast and wrapped.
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

public final class SingleTextBinding {
  private final LinearLayout root;

  public final TextView messageText;

  private SingleTextBinding(LinearLayout root, TextView messageText) {
    this.root = root;
    this.messageText = messageText;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static SingleTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets it shape the root's layout params without
    // attaching it; addView below attaches only when asked.
    View root = inflater.inflate(LayoutRes.single_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SingleTextBinding bind(View rootView) {
    int id = ViewIds.single_text_message_text;
    TextView messageText = ViewBindings.findChildViewById(rootView, id);
    if (messageText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new SingleTextBinding((LinearLayout) rootView, messageText);
  }
}
