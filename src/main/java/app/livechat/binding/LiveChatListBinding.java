/*
 * Inflates or binds the live_chat_list layout: a ConstraintLayout with a title TextView, a
 * RecyclerView and a RecyclerRefreshLoadLayout. Both inflate() overloads end in bind(), so every
 * binding from this class has passed the same three ID checks. Callers reach the views through the
 * public fields, and the root through getRoot().
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts;

public final class LiveChatListBinding{
  public final TextView titleText;
  public final RecyclerView recyclerView;
  public final RecyclerRefreshLoadLayout refreshLayout;
  private final ConstraintLayout rootLayout;
  private LiveChatListBinding(final ConstraintLayout rootLayout, final TextView titleText, final RecyclerView recyclerView, final RecyclerRefreshLoadLayout refreshLayout) {
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  public static LiveChatListBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LiveChatListBinding inflate(final LayoutInflater inflater, final ViewGroup parent,
      final boolean attachToParent) {
    // Inflating with attach false and adding by hand keeps the value of root the layout root that
    // bind() expects. Passing attachToParent true with a null parent throws at addView.
    final View root = inflater.inflate(LiveChatLayouts.live_chat_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run title, recycler, refresh in that order and stop at the first miss. For example, a
   * layout lacking only refresh_layout passes two checks and then throws with refresh_layout's
   * resource name.
   */
  public static LiveChatListBinding bind(final View rootView) {
    int id;
    id = LiveChatIds.list_title_text;
    final TextView titleText = ViewBindings.findChildViewById(rootView, id);
    if (titleText != null) {
      id = LiveChatIds.recycler_view;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView != null) {
        id = LiveChatIds.refresh_layout;
        final RecyclerRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
        if (refreshLayout != null) {
          return new LiveChatListBinding((ConstraintLayout) rootView, titleText, recyclerView, refreshLayout);
        }
      }
    }
    // getResourceName turns the int ID into a package:type/entry string for the exception message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
