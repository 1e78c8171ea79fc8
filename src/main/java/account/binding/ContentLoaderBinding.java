/*
 * Binds the content loader layout, which holds a LoaderLayout and a RecyclerView under a
 * ConstraintLayout root. The inflate overloads build the view tree and pass its root to bind. bind
 * looks up both children by ID and throws a NullPointerException naming the first ID it cannot
 * find.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

import androidx.viewbinding.ViewBindings;

public final class ContentLoaderBinding {

  private final ConstraintLayout rootView;

  public final LoaderLayout loaderLayout;
  public final RecyclerView recyclerView;

  private ContentLoaderBinding(ConstraintLayout rootView, LoaderLayout loaderLayout,
                               RecyclerView recyclerView) {
    this.rootView = rootView;
    this.loaderLayout = loaderLayout;
    this.recyclerView = recyclerView;
  }

  public static ContentLoaderBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the failed ID for the message: if only
    // recycler_view is absent, the error names that resource.
    missingId: {
      id = IdRes.loader_layout;
      LoaderLayout loaderLayout = (LoaderLayout) ViewBindings.findChildViewById(rootView, id);
      if (loaderLayout == null) {
        break missingId;
      }

      id = IdRes.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast only after both lookups pass, so a root that is not a ConstraintLayout
      // throws ClassCastException rather than the missing-ID error.
      return new ContentLoaderBinding((ConstraintLayout) rootView, loaderLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ContentLoaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ContentLoaderBinding inflate(
      LayoutInflater inflater,
      ViewGroup parent,
      boolean attachToParent
  ) {
    // With attachToRoot false, parent only supplies layout params, and the root is added by hand;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(LayoutRes.content_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
