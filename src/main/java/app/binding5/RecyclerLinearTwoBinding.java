/*
 * Binds the LayoutIds.recyclerLinearTwo layout into a holder of its LinearLayout root and a
 * RecyclerView found by ViewIds.viewIdLowerM1. inflate creates the tree, adds it to the parent
 * only when attachToParent is true, and then calls bind, which throws a NullPointerException with
 * the resource name if the RecyclerView is missing.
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
 * Binding for the layout {@code LayoutIds.recyclerLinearTwo}.
 */
public final class RecyclerLinearTwoBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Searched below the root by ViewIds.viewIdLowerM1, the same ID used by the other RecyclerView
   * bindings in this package.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerLinearTwoBinding(@NonNull LinearLayout root,
      @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static RecyclerLinearTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent while attaching is done separately; a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(LayoutIds.recyclerLinearTwo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RecyclerLinearTwoBinding.bind(root);
  }

  @NonNull
  public static RecyclerLinearTwoBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.viewIdLowerM1;
      RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // ClassCastException is thrown here if the root is not a LinearLayout.
      return new RecyclerLinearTwoBinding((LinearLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
