/*
 * Binds the LayoutIds.refreshRecycler2 layout: a ConstraintLayout root with a RecyclerView, a
 * RefreshLoadLayout and an included panel wrapped by MultiPanelBinding. Both inflate overloads end
 * in bind, which looks up the RecyclerView, then the refresh layout, then the included panel,
 * throwing a NullPointerException with the resource name of the first one missing. The included
 * view is bound through MultiPanelBinding.bind before the holder is built.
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
 * Binding for the layout {@code LayoutIds.refreshRecycler2}.
 */
public final class RefreshRecycler2Binding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RefreshLoadLayout refreshLayout;

  /**
   * Built from the view under ViewIds.viewIdR1 by MultiPanelBinding.bind.
   */
  @NonNull
  public final MultiPanelBinding includedBinding;

  private RefreshRecycler2Binding(@NonNull ConstraintLayout root,
      @NonNull RecyclerView recyclerView, @NonNull RefreshLoadLayout refreshLayout,
      @NonNull MultiPanelBinding includedBinding) {
    this.root = root;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.includedBinding = includedBinding;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RefreshRecycler2Binding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the root is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RefreshRecycler2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs the root's layout params here; a true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(LayoutIds.refreshRecycler2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RefreshRecycler2Binding.bind(root);
  }

  @NonNull
  public static RefreshRecycler2Binding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // The lookups run in the order RecyclerView, refresh layout, included panel, and id is set
    // before each one; if the RecyclerView is found but nothing is under ViewIds.viewIdR0, id
    // still equals ViewIds.viewIdR0 when the block is left and that is the name reported.
    missingId: {
      id = ViewIds.viewIdQ0;
      // The generic lookup is cast at assignment, so a non-RecyclerView under this ID throws
      // ClassCastException rather than breaking out.
      RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.viewIdR0;
      RefreshLoadLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdR1;
      View includedBinding = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (includedBinding == null) {
        break missingId;
      }
      // Any exception from MultiPanelBinding.bind leaves this method directly, skipping the
      // missing-ID message.
      MultiPanelBinding binding_includedBinding = MultiPanelBinding.bind(includedBinding);

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new RefreshRecycler2Binding((ConstraintLayout) rootView, recyclerView, refreshLayout,
          binding_includedBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
