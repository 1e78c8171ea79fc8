/*
 * Binds the LayoutIds.linearPair layout, whose LinearLayout root contains one more LinearLayout.
 * The inflate method inflates the layout, attaches it to the parent only when asked, and passes
 * the root to bind. bind stores the inner layout found by ViewIds.viewIdN0 or throws a
 * NullPointerException with that ID's resource name.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * Binding for the layout {@code LayoutIds.linearPair}.
 */
public final class LinearPairBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Looked up by ViewIds.viewIdN0, the same ID the other LinearLayout bindings here use; each
   * search is limited to the views under its own root.
   */
  @NonNull
  public final LinearLayout contentLayout;

  private LinearPairBinding(@NonNull LinearLayout root, @NonNull LinearLayout contentLayout) {
    this.root = root;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LinearPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params; attaching happens separately
    // below and needs a non-null parent.
    View root = inflater.inflate(LayoutIds.linearPair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return LinearPairBinding.bind(root);
  }

  @NonNull
  public static LinearPairBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.viewIdN0;
      LinearLayout contentLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // Cast fails with ClassCastException if the root is not a LinearLayout.
      return new LinearPairBinding((LinearLayout) rootView, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
