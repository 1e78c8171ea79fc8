/*
 * Binds a small constraint-layout tree holding a frame layout, either freshly inflated or passed
 * to bind, and fails with the missing id's resource name if a required child is absent.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ContainerBinding {
  private final ConstraintLayout root;

  @NonNull
  public final FrameLayout layout;

  private ContainerBinding(@NonNull ConstraintLayout root, @NonNull View horizMiddleView,
      @NonNull FrameLayout layout) {
    this.root = root;
    this.layout = layout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the view is inflated without parent layout parameters and
    // is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContainerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Both lookups must succeed before a binding is returned; if the first fails, id still holds
    // ViewIds.horizMiddleView and the message names it.
    missingId: {
      id = ViewIds.horizMiddleView;
      View horizMiddleView = ViewBindings.findChildViewById(rootView, id);
      if (horizMiddleView == null) {
        break missingId;
      }

      id = ViewIds.containerLayout;
      FrameLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new ContainerBinding((ConstraintLayout) rootView, horizMiddleView, layout);
    }
    String name = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
