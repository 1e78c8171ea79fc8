/*
 * Binds a refreshable list layout: a RecyclerView, a RefreshLoadLayout and a footer bound through
 * MultiPanelBinding, all under a ConstraintLayout root. Callers pass an inflated root to bind.
 * bind looks the three children up in order and throws a NullPointerException naming the first ID
 * it cannot find.
 */
package app.livegame.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MultiPanelBinding;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

import androidx.viewbinding.ViewBindings;

public final class RefreshListBinding {

  private final ConstraintLayout rootView;

  public final RecyclerView recyclerView;
  public final RefreshLoadLayout refreshLayout;
  public final MultiPanelBinding footerBinding;

  private RefreshListBinding(ConstraintLayout rootView, RecyclerView recyclerView,
                             RefreshLoadLayout refreshLayout, MultiPanelBinding footerBinding) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.footerBinding = footerBinding;
  }

  public static RefreshListBinding bind(View rootView) {
    int id;
    // id always holds the ID being tried, so if refresh_layout is missing the error names it and
    // the footer is never looked up.
    missingId: {
      id = LiveGameResIds.refresh_recycler;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = LiveGameResIds.refresh_layout;
      RefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = LiveGameResIds.refresh_footer;
      // The footer is found as a plain View and then bound as its own layout; an exception from
      // MultiPanelBinding.bind passes straight out of this method rather than through the
      // missing-ID path.
      View footerBindingView = ViewBindings.findChildViewById(rootView, id);
      if (footerBindingView == null) {
        break missingId;
      }
      MultiPanelBinding footerBinding = MultiPanelBinding.bind(footerBindingView);

      // The root is cast last, so a root that is not a ConstraintLayout gives ClassCastException
      // only after all children and the footer binding exist.
      return new RefreshListBinding((ConstraintLayout) rootView, recyclerView, refreshLayout,
          footerBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
