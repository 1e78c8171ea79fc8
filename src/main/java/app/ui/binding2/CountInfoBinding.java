/*
 * Wraps a ConstraintLayout that holds a title text, a count text and a dot view. bind resolves
 * these three children once, and callers then use them through public final fields. There is no
 * inflate method, so the caller must already hold an inflated root, as UserInfoBinding does for
 * each of its count blocks.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class CountInfoBinding {
  private final ConstraintLayout rootView;

  public final TextView title;

  public final TextView count;

  public final View dot;

  private CountInfoBinding(ConstraintLayout rootView, TextView title, TextView count,
      View dot) {
    this.rootView = rootView;
    this.title = title;
    this.count = count;
    this.dot = dot;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CountInfoBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.ViewIds.count_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.ViewIds.count_tv;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.ViewIds.red_dot;
      View dot = ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      // The cast runs only after all three lookups succeed. A root that is not a ConstraintLayout
      // throws ClassCastException here, not the missing-view exception.
      return new CountInfoBinding((ConstraintLayout) rootView, title, count, dot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
