/*
 * Binds the LayoutIds.flowLinear layout, a LinearLayout root holding one FlowLayout. inflate
 * creates the tree, adds it to the parent only when asked, and calls bind, which finds the
 * FlowLayout under ViewIds.viewIdLowerT0 or throws a NullPointerException naming that ID.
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

import com.netease.android.cloudgame.commonui.view.FlowLayout;

/**
 * Binding for the layout {@code LayoutIds.flowLinear}.
 */
public final class FlowLinearBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Non-null whenever an instance exists, since bind constructs one only after finding this view.
   */
  @NonNull
  public final FlowLayout flowLayout;

  private FlowLinearBinding(@NonNull LinearLayout root, @NonNull FlowLayout flowLayout) {
    this.root = root;
    this.flowLayout = flowLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static FlowLinearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.flowLinear, parent, false);
    // parent must be non-null when attachToParent is true, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return FlowLinearBinding.bind(root);
  }

  @NonNull
  public static FlowLinearBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    missingId: {
      id = ViewIds.viewIdLowerT0;
      FlowLayout flowLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (flowLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root view is not a LinearLayout.
      return new FlowLinearBinding((LinearLayout) rootView, flowLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
