/*
 * Inflates or binds a layout that pairs a LoaderLayout with a RecyclerView under a
 * ConstraintLayout root. Either inflate overload ends in bind, which looks up both children in
 * order and throws if one is absent, so callers only get a binding whose fields are all non-null.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class LoaderRecyclerBinding {

  private final ConstraintLayout rootView;

  public final LoaderLayout loaderLayout;

  public final RecyclerView recyclerView;

  private LoaderRecyclerBinding(
      ConstraintLayout rootView, LoaderLayout loaderLayout, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.loaderLayout = loaderLayout;
    this.recyclerView = recyclerView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LoaderRecyclerBinding bind(View rootView) {
    int id;
    missingId: {
      id = IdRes.loaderLayout;
      LoaderLayout loaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (loaderLayout == null) {
        break missingId;
      }

      id = IdRes.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout; the lookups
      // above do not check the root's type.
      return new LoaderRecyclerBinding((ConstraintLayout) rootView, loaderLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static LoaderRecyclerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LoaderRecyclerBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root rather than the parent, which
    // is what bind needs. parent is still used to build layout params, and the root is added to it
    // separately below.
    View root = inflater.inflate(LayoutRes.layoutLoaderRecycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
