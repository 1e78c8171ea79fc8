/*
 * Binds an existing ConstraintLayout that holds a RefreshLoadLayout, a RecyclerView and an
 * included header section. bind() looks up the three views by ID in that order and hands the
 * header view to MultiPanelBinding.bind(). The result therefore carries a nested binding rather
 * than the raw header view. It has no inflate(), so the caller supplies the view tree.
 */
package app.livechat.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import app.common.MultiPanelBinding;

public final class RefreshListBinding{
  public final MultiPanelBinding headerSection;
  private final ConstraintLayout rootLayout;
  public final RefreshLoadLayout refreshLayout;
  public final RecyclerView recyclerView;
  private RefreshListBinding(final ConstraintLayout rootLayout, final RefreshLoadLayout refreshLayout, final RecyclerView recyclerView, final MultiPanelBinding headerSection) {
    this.rootLayout = rootLayout;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.headerSection = headerSection;
  }

  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * A missing header_section throws here with its own ID. A header that is present but incomplete
   * throws from MultiPanelBinding.bind() instead, after the refresh and recycler checks have
   * passed.
   */
  public static RefreshListBinding bind(final View rootView) {
    int id;
    id = LiveChatIds.list_refresh_layout;
    final RefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
    if (refreshLayout != null) {
      id = LiveChatIds.list_recycler_view;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView != null) {
        id = LiveChatIds.header_section;
        final View headerSection = ViewBindings.findChildViewById(rootView, id);
        if (headerSection != null) {
          final MultiPanelBinding headerSectionBinding = MultiPanelBinding.bind(headerSection);
          return new RefreshListBinding((ConstraintLayout) rootView, refreshLayout, recyclerView, headerSectionBinding);
        }
      }
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
