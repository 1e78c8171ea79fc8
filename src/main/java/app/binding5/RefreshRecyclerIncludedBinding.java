/*
 * Binds the LayoutIds.refreshRecyclerIncluded layout into a holder of its ConstraintLayout root, a
 * RefreshLoadLayout, a RecyclerView and an included panel wrapped by MultiPanelBinding. inflate
 * creates the tree, optionally attaches it, and passes the root to bind. bind searches refresh
 * layout, RecyclerView and included panel in that order and throws a NullPointerException naming
 * the first missing ID, so an instance exists only when all three were found.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MultiPanelBinding;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;

/**
 * Binding for the layout {@code LayoutIds.refreshRecyclerIncluded}.
 */
public final class RefreshRecyclerIncludedBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Produced by MultiPanelBinding.bind from the child under ViewIds.viewIdR1.
   */
  @NonNull
  public final MultiPanelBinding includedBinding;

  private RefreshRecyclerIncludedBinding(@NonNull ConstraintLayout root,
      @NonNull RefreshLoadLayout refreshLayout, @NonNull RecyclerView recyclerView,
      @NonNull MultiPanelBinding includedBinding) {
    this.root = root;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.includedBinding = includedBinding;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RefreshRecyclerIncludedBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the full overload with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RefreshRecyclerIncludedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching; the later addView needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.refreshRecyclerIncluded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RefreshRecyclerIncludedBinding.bind(root);
  }

  @NonNull
  public static RefreshRecyclerIncludedBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // Because id is set before each search, a break reports the first missing child. For example,
    // with the refresh layout present and nothing under ViewIds.viewIdN1, the exception names
    // ViewIds.viewIdN1 and the included panel is never looked up.
    missingId: {
      id = ViewIds.viewIdM1;
      RefreshLoadLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdN1;
      RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.viewIdR1;
      View includedBinding = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (includedBinding == null) {
        break missingId;
      }
      // Exceptions from the nested bind propagate unchanged instead of becoming the missing-ID
      // error.
      MultiPanelBinding binding_includedBinding = MultiPanelBinding.bind(includedBinding);

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new RefreshRecyclerIncludedBinding((ConstraintLayout) rootView, refreshLayout,
          recyclerView, binding_includedBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
