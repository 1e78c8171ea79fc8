/*
 * Binds a layout whose root is a LoaderLayout and that holds a required RecyclerView and a
 * RecyclerRefreshLoadLayout. bind checks the children in order, first the RecyclerView and then
 * the refresh layout, and throws at the first missing one. The root doubles as the loaderLayout
 * field, so code can use either reference.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.commonui.view.RecyclerRefreshLoadLayout;

import res.IdRes;
import res.LayoutRes;

public final class RefreshRecyclerBinding {
  @NonNull
  private final LoaderLayout root;

  @NonNull
  public final LoaderLayout loaderLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerRefreshLoadLayout refreshLayout;

  private RefreshRecyclerBinding(@NonNull LoaderLayout root, @NonNull LoaderLayout loaderLayout,
      @NonNull RecyclerView recyclerView, @NonNull RecyclerRefreshLoadLayout refreshLayout) {
    this.root = root;
    this.loaderLayout = loaderLayout;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @NonNull
  public LoaderLayout getRoot() {
    return root;
  }

  @NonNull
  public static RefreshRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RefreshRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.refreshRecycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshRecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before id is assigned, so a root of the wrong type fails with
      // ClassCastException and never reaches the missing-view message.
      LoaderLayout loaderLayout = (LoaderLayout) rootView;

      // The lookup order decides the error message: if both children are missing, the exception
      // names recyclerView, because the break happens before refreshLayout is checked.
      id = IdRes.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = IdRes.refreshLayout;
      RecyclerRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The same root view is passed twice, as root and as loaderLayout.
      return new RefreshRecyclerBinding((LoaderLayout) rootView, loaderLayout, recyclerView,
          refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
