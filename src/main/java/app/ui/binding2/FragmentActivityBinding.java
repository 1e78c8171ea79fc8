/*
 * Inflates or binds a layout rooted in a NestedScrollView and exposes its LinearLayout webview
 * container. inflate first inflates the view detached. It adds the root to parent only when
 * attachToParent is true, then hands the root to bind. bind throws a NullPointerException naming
 * the container id if the container is absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.netease.android.cloudpc.R;

public final class FragmentActivityBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout webviewContainer;

  private FragmentActivityBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout webviewContainer) {
    this.rootView = rootView;
    this.webviewContainer = webviewContainer;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater returns the inflated layout itself rather than the parent,
    // which is what bind casts to NestedScrollView.
    View root = inflater.inflate(R.layout.main_ui_fragment_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.webview_container;
      LinearLayout webviewContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (webviewContainer == null) {
        break missingId;
      }

      return new FragmentActivityBinding((NestedScrollView) rootView, webviewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
