/*
 * Binds one free-time item layout by finding seven descendant views of a ConstraintLayout root by
 * id and exposing them as typed final fields. bind looks them up in a fixed order, stops at the
 * first absent id and throws with that id's resource name, so a successful call yields a holder
 * whose fields are all non-null. FreeTimeBinding uses this class for both of its items, and each
 * lookup searches only under the root passed in.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.FlexibleRoundCornerLinearLayout;
import com.netease.android.cloudgame.commonui.view.MarqueeTextView;
import com.netease.android.cloudpc.R;

public final class FreeTimeItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FlexibleRoundCornerLinearLayout detailLayout;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final ImageView extraView;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final MarqueeTextView tipText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Guideline guideline;

  private FreeTimeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FlexibleRoundCornerLinearLayout detailLayout, @NonNull TextView detailText,
      @NonNull ImageView extraView, @NonNull TextView timeText,
      @NonNull MarqueeTextView tipText, @NonNull TextView titleText,
      @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.detailLayout = detailLayout;
    this.detailText = detailText;
    this.extraView = extraView;
    this.timeText = timeText;
    this.tipText = tipText;
    this.titleText = titleText;
    this.guideline = guideline;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FreeTimeItemBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by resource name.
    int id;
    missingId: {
      // Field names and ids differ here: detailLayout comes from action_btn, and below, detailText
      // comes from action_btn_tv, extraView from bg_icon and guideline from left_barrier. A
      // renamed layout id must be changed in these id constants, not in the field names.
      id = R.id.action_btn;
      // findChildViewById returns null when no descendant has the id. A view of another type fails
      // with ClassCastException at this assignment instead of reaching the null check.
      FlexibleRoundCornerLinearLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = R.id.action_btn_tv;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.bg_icon;
      ImageView extraView = ViewBindings.findChildViewById(rootView, id);
      if (extraView == null) {
        break missingId;
      }

      id = R.id.free_time_desc;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.free_time_tip;
      MarqueeTextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.free_time_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.left_barrier;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout, even
      // when every child was found.
      return new FreeTimeItemBinding((ConstraintLayout) rootView, detailLayout, detailText,
          extraView, timeText, tipText, titleText, guideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
