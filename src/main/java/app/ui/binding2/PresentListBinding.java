/*
 * Binds a present list view, a ConstraintLayout root holding a LinearLayout list and a tip
 * TextView. bind checks present_list, then tip_tv, and throws a NullPointerException naming the
 * first one missing.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudpc.R;

public final class PresentListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout presentList;

  @NonNull
  public final TextView tipText;

  private PresentListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout presentList, @NonNull TextView tipText) {
    this.rootView = rootView;
    this.presentList = presentList;
    this.tipText = tipText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentListBinding bind(@NonNull View rootView) {
    int id;
    // id records the ID being searched so the thrown message can name it; with neither child
    // present, only present_list is reported.
    missingId: {
      id = R.id.present_list;
      LinearLayout presentList = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (presentList == null) {
        break missingId;
      }

      id = R.id.tip_tv;
      TextView tipText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new PresentListBinding((ConstraintLayout) rootView, presentList, tipText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
