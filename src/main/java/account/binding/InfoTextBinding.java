/*
 * Binds a ConstraintLayout holding three text views for a name, a time and a status. inflate
 * builds the layout, optionally adds it to a parent, and passes the root to bind. bind looks the
 * views up in that order and throws a NullPointerException naming the first ID it cannot find.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

import androidx.viewbinding.ViewBindings;

public final class InfoTextBinding {

  private final ConstraintLayout rootView;

  public final TextView nameView;
  public final TextView timeView;
  public final TextView statusView;

  private InfoTextBinding(ConstraintLayout rootView, TextView nameView, TextView timeView,
                          TextView statusView) {
    this.rootView = rootView;
    this.nameView = nameView;
    this.timeView = timeView;
    this.statusView = statusView;
  }

  public static InfoTextBinding bind(View rootView) {
    int id;
    // Each lookup first stores its ID in id, so a break out of this block reports status_view when
    // only that view is absent, even though the two earlier lookups succeeded.
    missingId: {
      id = IdRes.name_view;
      TextView nameView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = IdRes.time_view;
      TextView timeView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      id = IdRes.status_view;
      TextView statusView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all three views are found, so a root of
      // another type fails with ClassCastException at this point.
      return new InfoTextBinding((ConstraintLayout) rootView, nameView, timeView, statusView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static InfoTextBinding inflate(
      LayoutInflater inflater,
      ViewGroup parent,
      boolean attachToParent
  ) {
    // attachToRoot is false, so parent only supplies layout params; with attachToParent true the
    // root is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(LayoutRes.info_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
