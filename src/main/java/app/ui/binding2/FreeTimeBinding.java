/*
 * Binds a ConstraintLayout root that holds two free-time item views, one found under
 * mobile_free_time and one under pc_free_time. Each is wrapped in its own FreeTimeItemBinding.
 * bind resolves both children and hands their inner lookups to FreeTimeItemBinding.bind, and only
 * then builds the holder, so a returned instance always has both items set.
 */
package app.ui.binding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudpc.R;

public final class FreeTimeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FreeTimeItemBinding mobileFreeTime;

  @NonNull
  public final FreeTimeItemBinding pcFreeTime;

  private FreeTimeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FreeTimeItemBinding mobileFreeTime, @NonNull FreeTimeItemBinding pcFreeTime) {
    this.rootView = rootView;
    this.mobileFreeTime = mobileFreeTime;
    this.pcFreeTime = pcFreeTime;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FreeTimeBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by resource name.
    int id;
    // break missingId jumps to the throw while id still holds the lookup that failed, so only the
    // first absent view is reported. Reordering the steps changes which id a broken layout names.
    missingId: {
      id = R.id.mobile_free_time;
      View mobileFreeTime = ViewBindings.findChildViewById(rootView, id);
      if (mobileFreeTime == null) {
        break missingId;
      }
      FreeTimeItemBinding binding_mobileFreeTime = FreeTimeItemBinding.bind(mobileFreeTime);

      id = R.id.pc_free_time;
      View pcFreeTime = ViewBindings.findChildViewById(rootView, id);
      if (pcFreeTime == null) {
        break missingId;
      }
      FreeTimeItemBinding binding_pcFreeTime = FreeTimeItemBinding.bind(pcFreeTime);

      return new FreeTimeBinding((ConstraintLayout) rootView, binding_mobileFreeTime,
          binding_pcFreeTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
