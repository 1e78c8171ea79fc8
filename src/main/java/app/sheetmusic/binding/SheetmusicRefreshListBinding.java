/*
 * Inflates or binds a refreshable list under a ConstraintLayout root. The layout holds a
 * RecyclerView, a RefreshLoadLayout and an included panel. bind finds the recycler and the refresh
 * layout, then finds the included panel's view and binds it through MultiPanelBinding.bind. The
 * nested holder is kept as a field, so callers reach the panel's views through includedBinding. A
 * missing id at this level ends the bind with a NullPointerException that names it.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;

import app.common.MultiPanelBinding;
import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

/**
 * Usage: LayoutInflater inflater = ...
 * SheetmusicRefreshListBinding binding = SheetmusicRefreshListBinding.inflate(inflater);
 * View root = binding.getRoot();
 */
public final class SheetmusicRefreshListBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView recyclerView;

  public final RefreshLoadLayout refreshLayout;

  /**
   * A nested binding object, not a view. It is built from the included panel's view during bind.
   */
  public final MultiPanelBinding includedBinding;

  private SheetmusicRefreshListBinding(ConstraintLayout rootView, RecyclerView recyclerView,
      RefreshLoadLayout refreshLayout, MultiPanelBinding includedBinding) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.includedBinding = includedBinding;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SheetmusicRefreshListBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      id = ResourceIds.refreshRecycler;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.refreshLoadLayout;
      RefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // This id is only checked for presence here. The panel's own children are resolved by the
      // nested bind below.
      id = ResourceIds.includedPanel;
      View includedBinding = ViewBindings.findChildViewById(rootView, id);
      if (includedBinding == null) {
        break missingId;
      }
      // Any exception from the nested bind leaves this method as it is. It does not pass through
      // the missing-id report below, because that code runs only after a break.
      MultiPanelBinding binding_includedBinding = MultiPanelBinding.bind(includedBinding);

      // The root is cast last, so a root that is not a ConstraintLayout fails with a
      // ClassCastException after the included panel has already been bound.
      return new SheetmusicRefreshListBinding((ConstraintLayout) rootView, recyclerView, refreshLayout,
          binding_includedBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Uses a null parent and no attachment, so the root is inflated without parent layout params.
   */
  public static SheetmusicRefreshListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SheetmusicRefreshListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the list's own root. parent.addView runs only
    // when attachToParent is true, and it needs a non-null parent.
    View root = inflater.inflate(LayoutIds.refreshList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
