/*
 * Binds the loader layout, whose root is itself a LoaderLayout. bind requires one FrameLayout
 * child and, if it is absent, throws using that id's resource name. Otherwise it returns a binding
 * in which getRoot() and loaderLayout are the same object.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;

import res.IdRes;
import res.LayoutRes;

public final class LoaderBinding {
  @NonNull
  private final LoaderLayout root;

  @NonNull
  public final LoaderLayout loaderLayout;

  /**
   * The frameLayout argument is required by bind but is not kept in a field.
   */
  private LoaderBinding(@NonNull LoaderLayout root, @NonNull FrameLayout frameLayout,
      @NonNull LoaderLayout loaderLayout) {
    this.root = root;
    this.loaderLayout = loaderLayout;
  }

  @NonNull
  public LoaderLayout getRoot() {
    return root;
  }

  @NonNull
  public static LoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The FrameLayout is the only child lookup, so it is the only id that can appear in the
      // missing-view message.
      id = IdRes.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // No id lookup here: the root itself serves as the loaderLayout field.
      LoaderLayout loaderLayout = (LoaderLayout) rootView;

      return new LoaderBinding((LoaderLayout) rootView, frameLayout, loaderLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
