/*
 * Binds a list screen with a title, an empty-state layout, a RecyclerView and a RefreshLoadLayout
 * under a FrameLayout root. bind checks the four IDs in order and throws on the first one missing;
 * inflate creates the view and hands it to bind. SplitPanelBinding reuses bind on an included
 * view, so that included view must also be a FrameLayout.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class RefreshListBinding {

  private final FrameLayout rootView;

  public final LinearLayout emptyLayout;

  public final RecyclerView recyclerView;

  public final RefreshLoadLayout refreshLayout;

  public final TextView titleText;

  /**
   * The constructor takes titleText first, unlike the field order, and bind passes its arguments
   * in this same order.
   */
  private RefreshListBinding(
      FrameLayout rootView,
      TextView titleText,
      LinearLayout emptyLayout,
      RecyclerView recyclerView,
      RefreshLoadLayout refreshLayout) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.titleText = titleText;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static RefreshListBinding bind(View rootView) {
    int id;
    missingId: {
      id = IdRes.listTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = IdRes.emptyLayout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = IdRes.listRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = IdRes.refreshLayout;
      RefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout rather than ConstraintLayout, so a root of any other type
      // throws ClassCastException.
      return new RefreshListBinding(
          (FrameLayout) rootView, titleText, emptyLayout, recyclerView, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static RefreshListBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the FrameLayout itself, which bind needs for
    // its cast. parent still provides the layout params.
    View root = inflater.inflate(LayoutRes.layoutRefreshList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
