/*
 * Binds the LayoutIds.recyclerOnly layout, a LinearLayout root with a single RecyclerView child.
 * inflate inflates and optionally attaches the tree before handing the root to bind, which keeps
 * the RecyclerView found under ViewIds.viewIdLowerM1 or throws a NullPointerException naming that
 * ID.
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
 * Binding for the layout {@code LayoutIds.recyclerOnly}.
 */
public final class RecyclerOnlyBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Present on every constructed instance, because a null lookup in bind leads to the exception
   * instead.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerOnlyBinding(@NonNull LinearLayout root, @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static RecyclerOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params to the root even when it is not attached; attaching with a
    // null parent fails at addView.
    View root = inflater.inflate(LayoutIds.recyclerOnly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RecyclerOnlyBinding.bind(root);
  }

  @NonNull
  public static RecyclerOnlyBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.viewIdLowerM1;
      RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of any other type throws ClassCastException.
      return new RecyclerOnlyBinding((LinearLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
