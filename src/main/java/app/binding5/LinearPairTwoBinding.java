/*
 * Binds the LayoutIds.linearPairTwo layout into a holder of its LinearLayout root and the inner
 * LinearLayout found by ViewIds.viewIdN0. inflate builds the view tree, optionally adds it to the
 * given parent, and forwards the root to bind, which throws a NullPointerException with the
 * resource name when the inner layout is missing.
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
 * Binding for the layout {@code LayoutIds.linearPairTwo}.
 */
public final class LinearPairTwoBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Set only by the private constructor, which bind calls after a successful lookup.
   */
  @NonNull
  public final LinearLayout contentLayout;

  private LinearPairTwoBinding(@NonNull LinearLayout root, @NonNull LinearLayout contentLayout) {
    this.root = root;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LinearPairTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation, so a true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(LayoutIds.linearPairTwo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return LinearPairTwoBinding.bind(root);
  }

  @NonNull
  public static LinearPairTwoBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.viewIdN0;
      LinearLayout contentLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // Throws ClassCastException when the inflated root is not a LinearLayout.
      return new LinearPairTwoBinding((LinearLayout) rootView, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
