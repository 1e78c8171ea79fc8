/*
 * Wraps a ScrollView whose content is a single text view reached through a known id. The inflate
 * overloads create the layout, optionally attach it, and pass it to bind. bind either returns a
 * holder with the root and the text view, or throws a NullPointerException that names the missing
 * id.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

/**
 * Usage: LayoutInflater inflater = ...
 * ScrollTextBinding binding = ScrollTextBinding.inflate(inflater);
 * View root = binding.getRoot();
 */
public final class ScrollTextBinding {
  private final ScrollView rootView;

  public final TextView textView;

  private ScrollTextBinding(ScrollView rootView, TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Unlike the multi-view bindings, this one has a single lookup, so it throws directly and has no
   * labelled block.
   */
  public static ScrollTextBinding bind(View rootView) {
    int id = ResourceIds.scrollContent;
    TextView textView = ViewBindings.findChildViewById(rootView, id);
    // Reports the id through getResourceName, so the message shows the resource's name rather than
    // its number.
    if (textView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // rootView must be a ScrollView. The cast happens after the lookup, so a wrong root type with
    // the child present fails with a ClassCastException.
    return new ScrollTextBinding((ScrollView) rootView, textView);
  }

  /**
   * A null parent with no attachment yields a detached root that has no parent layout params.
   */
  public static ScrollTextBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScrollTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.scrollText, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
