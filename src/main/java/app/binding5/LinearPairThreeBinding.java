/*
 * Binds the LayoutIds.linearPairThree layout: a LinearLayout root and an inner LinearLayout under
 * ViewIds.viewIdN0. inflate creates the tree and calls bind, which either returns a holder with
 * both views or throws a NullPointerException naming ViewIds.viewIdN0 when the inner layout cannot
 * be found.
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
 * Binding for the layout {@code LayoutIds.linearPairThree}.
 */
public final class LinearPairThreeBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Guaranteed non-null on a constructed instance because bind breaks out to the exception when
   * the lookup returns null.
   */
  @NonNull
  public final LinearLayout contentLayout;

  private LinearPairThreeBinding(@NonNull LinearLayout root, @NonNull LinearLayout contentLayout) {
    this.root = root;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LinearPairThreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent shapes the root's layout params even when not attached; if attachToParent is true, a
    // null parent makes addView throw.
    View root = inflater.inflate(LayoutIds.linearPairThree, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return LinearPairThreeBinding.bind(root);
  }

  @NonNull
  public static LinearPairThreeBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.viewIdN0;
      LinearLayout contentLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException here.
      return new LinearPairThreeBinding((LinearLayout) rootView, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
