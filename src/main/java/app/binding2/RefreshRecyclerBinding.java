/*
 * Binds a ConstraintLayout list screen holding a RefreshLoadLayout, a RecyclerView and an included
 * inner panel. inflate creates the root detached, attaches it to parent only on request, and
 * passes it to bind. bind resolves the refresh layout, the recycler under
 * ResIdBulk.refreshRecyclerView, and the inner panel container, which it wraps with
 * InnerPanelBinding.bind. The first missing id ends the search with an exception naming it.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.InnerPanelBinding;
import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;

import androidx.viewbinding.ViewBindings;

public final class RefreshRecyclerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final InnerPanelBinding innerBinding;

  private RefreshRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RefreshLoadLayout refreshLayout, @NonNull RecyclerView recyclerView,
      @NonNull InnerPanelBinding innerBinding) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.innerBinding = innerBinding;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root is built without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RefreshRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.refreshRecycler, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshRecyclerBinding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    // Order matters for error reporting: if both the refresh layout and the recycler are missing,
    // id is still ResIdBulk.refreshLayout when the block exits.
    missingId: {
      id = ResIdBulk.refreshLayout;
      RefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResIdBulk.refreshRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResIdBulk.innerPanel;
      View innerBinding = ViewBindings.findChildViewById(rootView, id);
      if (innerBinding == null) {
        break missingId;
      }
      // This is called only once the inner container exists; its result is stored in place of the
      // raw view.
      InnerPanelBinding binding_innerBinding = InnerPanelBinding.bind(innerBinding);

      return new RefreshRecyclerBinding((ConstraintLayout) rootView, refreshLayout, recyclerView,
          binding_innerBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
