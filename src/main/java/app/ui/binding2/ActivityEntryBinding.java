/*
 * Wraps an already inflated view whose root is a DragFrameLayout and exposes its
 * activity_entry_icon child as tipsView. bind is the only way to build an instance. If the icon is
 * absent, bind throws a NullPointerException naming that id, and a root of any other type fails
 * the cast with a ClassCastException.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.commonui.view.DragFrameLayout;
import com.netease.android.cloudpc.R;

public final class ActivityEntryBinding {
  @NonNull
  private final DragFrameLayout rootView;

  @NonNull
  public final ImageView tipsView;

  private ActivityEntryBinding(@NonNull DragFrameLayout rootView,
      @NonNull ImageView activityEntryIcon) {
    this.rootView = rootView;
    this.tipsView = activityEntryIcon;
  }

  @NonNull
  public DragFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEntryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activity_entry_icon;
      ImageView activityEntryIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (activityEntryIcon == null) {
        break missingId;
      }

      return new ActivityEntryBinding((DragFrameLayout) rootView, activityEntryIcon);
    }
    // Only reached after the lookup breaks out of the labelled block; id still holds the
    // identifier that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
