/*
 * Wraps a layout whose root is itself a TextView, so the root and the text field refer to the same
 * view. inflate creates it detached, attaches it when asked, and delegates to bind, which performs
 * no child lookups.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ids.LayoutIds;

public final class SimpleTextBinding {
  @NonNull
  public final TextView text;

  private SimpleTextBinding(@NonNull TextView rootView, @NonNull TextView text) {
    this.root = rootView;
    this.text = text;
  }

  @NonNull
  private final TextView root;

  @NonNull
  public TextView getRoot() {
    return root;
  }

  @NonNull
  public static SimpleTextBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    final View root = inflater.inflate(LayoutIds.simple_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleTextBinding bind(@NonNull View rootView) {
    // Fails with the parameter name before the cast below could act on a null view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a TextView throws ClassCastException here; no ID is checked.
    TextView view = (TextView) rootView;

    return new SimpleTextBinding(view, view);
  }
}
