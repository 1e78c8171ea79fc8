/*
 * Binds the LayoutIds.linearContent2 layout to a typed holder with its LinearLayout root and one
 * inner LinearLayout. inflate builds the tree and delegates to bind, which searches for the inner
 * layout by ViewIds.viewIdN0 and throws a NullPointerException carrying that resource name if it
 * is absent.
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
 * Binding for the layout {@code LayoutIds.linearContent2}.
 */
public final class LinearContent2Binding {
  @NonNull
  private final LinearLayout root;

  /**
   * Found among the views below the root, so it is a different view from the root even though both
   * are LinearLayouts.
   */
  @NonNull
  public final LinearLayout contentLayout;

  private LinearContent2Binding(@NonNull LinearLayout root, @NonNull LinearLayout contentLayout) {
    this.root = root;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LinearContent2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent-based layout params; the
    // addView that follows, when requested, needs a non-null parent.
    View root = inflater.inflate(LayoutIds.linearContent2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return LinearContent2Binding.bind(root);
  }

  @NonNull
  public static LinearContent2Binding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.viewIdN0;
      LinearLayout contentLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, otherwise ClassCastException is
      // thrown.
      return new LinearContent2Binding((LinearLayout) rootView, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
