/*
 * Binds the image-scroll layout: a ScrollView root with one required ImageView child. inflate
 * builds the view tree and hands its root to bind, which either returns the binding or throws,
 * naming the missing id.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import res.IdRes;
import res.LayoutRes;

public final class ImageScrollBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final ImageView imageView;

  private ImageScrollBinding(@NonNull ScrollView root, @NonNull ImageView imageView) {
    this.root = root;
    this.imageView = imageView;
  }

  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static ImageScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.imageScroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageScrollBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The child is looked up under IdRes.icon, although the field is named imageView.
      id = IdRes.icon;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails this cast with ClassCastException.
      return new ImageScrollBinding((ScrollView) rootView, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
