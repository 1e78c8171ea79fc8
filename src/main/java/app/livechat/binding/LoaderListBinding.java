/*
 * Inflates or binds the loader_list layout: a ConstraintLayout root with a LoaderLayout and a
 * RecyclerView. Both inflate() overloads pass the new tree to bind(). bind() checks the two IDs in
 * order and throws a NullPointerException naming the first one not found.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts;

public final class LoaderListBinding{
  public final LoaderLayout loaderLayout;
  public final RecyclerView recyclerView;
  private final ConstraintLayout rootLayout;
  private LoaderListBinding(final ConstraintLayout rootLayout, final LoaderLayout loaderLayout, final RecyclerView recyclerView) {
    this.rootLayout = rootLayout;
    this.loaderLayout = loaderLayout;
    this.recyclerView = recyclerView;
  }

  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  public static LoaderListBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LoaderListBinding inflate(final LayoutInflater inflater, final ViewGroup parent,
      final boolean attachToParent) {
    // Attachment is done by hand after inflating with attach false, so bind() receives the layout
    // root rather than the parent. parent must be non-null when attachToParent is true.
    final View root = inflater.inflate(LiveChatLayouts.loader_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LoaderListBinding bind(final View rootView) {
    int id;
    id = LiveChatIds.loader_layout;
    final LoaderLayout loaderLayout = ViewBindings.findChildViewById(rootView, id);
    if (loaderLayout != null) {
      // recycler_view is the same ID constant that LiveChatListBinding uses. This lookup searches
      // only under the rootView passed in here.
      id = LiveChatIds.recycler_view;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView != null) {
        // The root cast comes last, after both children are known to exist, so a missing child is
        // reported before a wrong root type.
        return new LoaderListBinding((ConstraintLayout) rootView, loaderLayout, recyclerView);
      }
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
