/*
 * Binds a layout whose root is a LinearLayout to its single required RecyclerView. inflate creates
 * the root detached, attaches it on request, and passes it to bind. bind throws a
 * NullPointerException carrying the list ID's resource name when no child has that ID.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class ScrollListBinding {
  @NonNull
  public final RecyclerView list;

  private ScrollListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView list) {
    this.root = rootView;
    this.list = list;
  }

  @NonNull
  private final LinearLayout root;

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ScrollListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; the explicit addView is the sole place the root is
    // attached.
    final View root = inflater.inflate(LayoutIds.scroll_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollListBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // With one lookup, leaving this block through break always means the list ID is absent.
    missingId: {
      id = ViewIds.list;
      final RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, otherwise ClassCastException.
      return new ScrollListBinding((LinearLayout) rootView, list);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
