/*
 * Binds an already inflated switch row with a ConstraintLayout root, finding a cover view, a
 * SwitchImageView and a label TextView by id, in that order. The first id with no matching view is
 * named in a NullPointerException. MultiPanelBinding reaches this class through its third panel.
 */
package app.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.idsB.ResIdBulk;

import com.netease.android.cloudgame.commonui.view.SwitchImageView;

import androidx.viewbinding.ViewBindings;

public final class SwitchTextBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchImageView switchImage;

  @NonNull
  public final TextView labelView;

  private SwitchTextBinding(@NonNull ConstraintLayout rootView, @NonNull View coverView,
      @NonNull SwitchImageView switchImage, @NonNull TextView labelView) {
    this.rootView = rootView;
    this.switchImage = switchImage;
    this.labelView = labelView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchTextBinding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    // Breaking out keeps id at the failed lookup; if only the label is missing, id is
    // ResIdBulk.labelView.
    missingId: {
      id = ResIdBulk.switchCoverView;
      View coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = ResIdBulk.switchImage;
      SwitchImageView switchImage = ViewBindings.findChildViewById(rootView, id);
      if (switchImage == null) {
        break missingId;
      }

      id = ResIdBulk.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      // All three views were found; the cast requires the root to be a ConstraintLayout.
      return new SwitchTextBinding((ConstraintLayout) rootView, coverView, switchImage, labelView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
