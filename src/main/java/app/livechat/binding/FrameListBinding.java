/*
 * Inflates or binds the frame_list layout: a FrameLayout root holding a RecyclerView and a
 * RecyclerRefreshLoadLayout. Both inflate() overloads hand the new view tree to bind(). bind()
 * looks up the recycler first and the refresh layout second, and throws a NullPointerException
 * naming the first one not found.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts;

public final class FrameListBinding{
  public final RecyclerView recyclerView;
  public final RecyclerRefreshLoadLayout refreshLayout;
  private final FrameLayout rootFrame;
  private FrameListBinding(final FrameLayout rootFrame, final RecyclerView recyclerView, final RecyclerRefreshLoadLayout refreshLayout) {
    this.rootFrame = rootFrame;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  public FrameLayout getRoot() {
    return rootFrame;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no parent-derived layout params
   * and the caller must add getRoot() to a container itself.
   */
  public static FrameListBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FrameListBinding inflate(final LayoutInflater inflater, final ViewGroup parent,
      final boolean attachToParent) {
    // The inflater is never asked to attach, because with attach true it would return the parent
    // rather than the layout root that bind() casts to FrameLayout. Attachment is done by hand
    // below instead, so parent must be non-null whenever attachToParent is true.
    final View root = inflater.inflate(LiveChatLayouts.frame_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FrameListBinding bind(final View rootView) {
    int id;
    id = LiveChatIds.frame_recycler_view;
    final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
    if (recyclerView != null) {
      id = LiveChatIds.frame_refresh_layout;
      final RecyclerRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout != null) {
        return new FrameListBinding((FrameLayout) rootView, recyclerView, refreshLayout);
      }
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
