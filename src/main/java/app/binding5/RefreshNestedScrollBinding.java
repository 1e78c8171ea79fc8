/*
 * Binds the LayoutIds.refreshNestedScroll layout into a holder of its ConstraintLayout root, a
 * RefreshLoadLayout, a content LinearLayout and an included panel bound by MultiPanelBinding.
 * inflate builds the tree, optionally attaches it, and calls bind, which searches for four
 * children in a fixed order, refresh layout first and included panel last. The first absent child
 * stops the search with a NullPointerException naming its ID; no instance exists without all four.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.MultiPanelBinding;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.CustomNestedScrollView;
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;

/**
 * Binding for the layout {@code LayoutIds.refreshNestedScroll}.
 */
public final class RefreshNestedScrollBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RefreshLoadLayout refreshLayout;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Created by MultiPanelBinding.bind on the child under ViewIds.viewIdR1.
   */
  @NonNull
  public final MultiPanelBinding includedBinding;

  private RefreshNestedScrollBinding(@NonNull ConstraintLayout root,
      @NonNull RefreshLoadLayout refreshLayout, @NonNull LinearLayout contentLayout,
      @NonNull CustomNestedScrollView customNestedScrollView,
      @NonNull MultiPanelBinding includedBinding) {
    this.root = root;
    this.refreshLayout = refreshLayout;
    this.contentLayout = contentLayout;
    this.includedBinding = includedBinding;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RefreshNestedScrollBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RefreshNestedScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent-based layout params;
    // addView below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.refreshNestedScroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RefreshNestedScrollBinding.bind(root);
  }

  @NonNull
  public static RefreshNestedScrollBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // Each lookup first stores its ID in id, so a break leaves the ID of the first child not
    // found. For instance, if all views exist except the one under ViewIds.viewIdR1, the three
    // earlier lookups pass and the error names that ID.
    missingId: {
      id = ViewIds.viewIdLowerN1;
      RefreshLoadLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerS1;
      LinearLayout contentLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerU1;
      // Required like the others: a missing scroll view breaks out to the error.
      CustomNestedScrollView customNestedScrollView =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (customNestedScrollView == null) {
        break missingId;
      }

      id = ViewIds.viewIdR1;
      View includedBinding = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (includedBinding == null) {
        break missingId;
      }
      // A failure inside MultiPanelBinding.bind escapes directly and is not reported through the
      // missing-ID message.
      MultiPanelBinding binding_includedBinding = MultiPanelBinding.bind(includedBinding);

      // ClassCastException is thrown here if the root is not a ConstraintLayout.
      return new RefreshNestedScrollBinding((ConstraintLayout) rootView, refreshLayout,
          contentLayout, customNestedScrollView, binding_includedBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
