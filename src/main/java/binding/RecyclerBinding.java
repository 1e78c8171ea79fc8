/*
 * Binds a layout whose root is a LoaderLayout that contains a required RecyclerView. The inflate
 * overloads create the tree and delegate to bind. The root is reused as the loaderLayout field,
 * and a missing RecyclerView raises an exception naming its id.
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

import res.IdRes;
import res.LayoutRes;

public final class RecyclerBinding {
  @NonNull
  private final LoaderLayout root;

  @NonNull
  public final LoaderLayout loaderLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerBinding(@NonNull LoaderLayout root, @NonNull LoaderLayout loaderLayout,
      @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.loaderLayout = loaderLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LoaderLayout getRoot() {
    return root;
  }

  @NonNull
  public static RecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of the wrong type throws ClassCastException
      // rather than the missing-view exception; id is still unassigned at this point.
      LoaderLayout loaderLayout = (LoaderLayout) rootView;

      id = IdRes.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Root and loaderLayout refer to the same view instance.
      return new RecyclerBinding((LoaderLayout) rootView, loaderLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
