/*
 * Binds the LayoutIds.recyclerLinear layout: a LinearLayout root and one RecyclerView. inflate
 * builds and optionally attaches the tree, then bind finds the RecyclerView under
 * ViewIds.viewIdLowerM1. If that lookup returns null, bind throws a NullPointerException whose
 * message holds the ID's resource name.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * Binding for the layout {@code LayoutIds.recyclerLinear}.
 */
public final class RecyclerLinearBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Non-null on every instance, since bind reaches the constructor only after finding it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerLinearBinding(@NonNull LinearLayout root,
      @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static RecyclerLinearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent for layout params but never attaches; addView below does that
    // and needs a non-null parent.
    View root = inflater.inflate(LayoutIds.recyclerLinear, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RecyclerLinearBinding.bind(root);
  }

  @NonNull
  public static RecyclerLinearBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.viewIdLowerM1;
      // The generic lookup is cast to RecyclerView at assignment, so a different view type under
      // this ID throws ClassCastException.
      RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new RecyclerLinearBinding((LinearLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
