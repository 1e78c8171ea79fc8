/*
 * Inflates or binds the creative-workshop tab layout, whose FrameLayout root holds one included
 * list layout. inflate turns the layout resource into views and passes the root to bind. bind
 * finds the included view by ID and wraps it with CreativeWorkshopListBinding, so callers reach
 * the list's views through workshopList.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudpc.R;

import workshop.CreativeWorkshopListBinding;

public final class CreativeWorkshopBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CreativeWorkshopListBinding workshopList;

  private CreativeWorkshopBinding(@NonNull FrameLayout rootView,
      @NonNull CreativeWorkshopListBinding workshopList) {
    this.rootView = rootView;
    this.workshopList = workshopList;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreativeWorkshopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreativeWorkshopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the
    // parent's type without attaching the view. Attachment happens next only when asked, and then
    // parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.main_ui_live_tab_creative_workshop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreativeWorkshopBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.ViewIds.creative_workshop_list;
      View workshopList = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (workshopList == null) {
        break missingId;
      }
      // The included view is bound by its own binding class, and anything that call throws
      // propagates before this binding exists.
      CreativeWorkshopListBinding binding_workshopList = CreativeWorkshopListBinding.bind(workshopList);

      // The cast requires the root to be a FrameLayout, or ClassCastException is thrown.
      return new CreativeWorkshopBinding((FrameLayout) rootView, binding_workshopList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
