/*
 * Gives typed access to a list page made of a header text, a retry button, a RecyclerView and an
 * empty-state text. inflate inflates LayoutIds.layoutListPage, optionally attaches it to parent
 * and calls bind. bind resolves the four ids in order and throws a NullPointerException naming the
 * first one it cannot find.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.ViewIds;

public final class ListPageBinding {
  private final ConstraintLayout rootView;

  public final TextView emptyText;

  public final TextView actionView;

  public final RecyclerView list;

  public final Button retryButton;

  /**
   * The parameter order differs from the field order. actionView and emptyText are both TextView,
   * so mixing them up still compiles.
   */
  private ListPageBinding(ConstraintLayout rootView, TextView actionView, Button retryButton,
      RecyclerView list, TextView emptyText) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.actionView = actionView;
    this.list = list;
    this.retryButton = retryButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent supplies layout parameters even when the view is not attached; it must be non-null if
   * attachToParent is true.
   */
  public static ListPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layoutListPage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A page missing both the retry button and the list reports the retry id, since that id is
   * looked up second.
   */
  public static ListPageBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The header id is bound to actionView, not to a field named after the header.
      id = ViewIds.viewIdListHeader;
      TextView actionView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = ViewIds.viewIdListRetry;
      Button retryButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = ViewIds.viewIdListView;
      RecyclerView list = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ViewIds.viewIdEmptyText;
      TextView emptyText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      return new ListPageBinding((ConstraintLayout) rootView, actionView, retryButton, list,
          emptyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
