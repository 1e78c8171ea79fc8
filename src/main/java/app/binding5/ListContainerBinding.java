/*
 * Binds a layout whose root is a LinearLayout to its single required RecyclerView. inflate creates
 * the root detached, attaches it only when asked, and delegates to bind. bind throws a
 * NullPointerException naming the list ID when no child has it.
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

public final class ListContainerBinding {
  @NonNull
  public final RecyclerView list;

  private ListContainerBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView list) {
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
  public static ListContainerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachment happens through addView below, so the
    // root is added at most once.
    final View root = inflater.inflate(LayoutIds.list_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListContainerBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // With only one lookup, a break here always means the list ID was not found.
    missingId: {
      id = ViewIds.list;
      final RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast; any other root type throws
      // ClassCastException.
      return new ListContainerBinding((LinearLayout) rootView, list);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
