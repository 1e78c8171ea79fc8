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

/**
 * Binds one free-time item whose root must be a ConstraintLayout. Once built, all seven fields are
 * non-null.
 */
public final class FreeTimeItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FlexibleRoundCornerLinearLayout actionButton;

  @NonNull
  public final TextView actionButtonText;

  @NonNull
  public final ImageView bgIcon;

  @NonNull
  public final TextView freeTimeDesc;

  @NonNull
  public final MarqueeTextView freeTimeTip;

  @NonNull
  public final TextView freeTimeTitle;

  /**
   * Typed as a Guideline despite its name, so the view under left_barrier must be a Guideline.
   */
  @NonNull
  public final Guideline leftBarrier;

  private FreeTimeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FlexibleRoundCornerLinearLayout actionButton, @NonNull TextView actionButtonText,
      @NonNull ImageView bgIcon, @NonNull TextView freeTimeDesc,
      @NonNull MarqueeTextView freeTimeTip, @NonNull TextView freeTimeTitle,
      @NonNull Guideline leftBarrier) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionButtonText = actionButtonText;
    this.bgIcon = bgIcon;
    this.freeTimeDesc = freeTimeDesc;
    this.freeTimeTip = freeTimeTip;
    this.freeTimeTitle = freeTimeTitle;
    this.leftBarrier = leftBarrier;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first absent id in lookup order. Throws
   * ClassCastException if a view has another class, such as left_barrier not being a Guideline, or
   * the root not being a ConstraintLayout.
   */
  @NonNull
  public static FreeTimeItemBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by resource name.
    int id;
    missingId: {
      id = R.id.action_btn;
      // Assigning to this typed variable casts the found view, so a differently typed view under
      // action_btn fails here.
      FlexibleRoundCornerLinearLayout actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.action_btn_tv;
      TextView actionButtonText = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonText == null) {
        break missingId;
      }

      id = R.id.bg_icon;
      ImageView bgIcon = ViewBindings.findChildViewById(rootView, id);
      if (bgIcon == null) {
        break missingId;
      }

      id = R.id.free_time_desc;
      TextView freeTimeDesc = ViewBindings.findChildViewById(rootView, id);
      if (freeTimeDesc == null) {
        break missingId;
      }

      id = R.id.free_time_tip;
      MarqueeTextView freeTimeTip = ViewBindings.findChildViewById(rootView, id);
      if (freeTimeTip == null) {
        break missingId;
      }

      id = R.id.free_time_title;
      TextView freeTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (freeTimeTitle == null) {
        break missingId;
      }

      id = R.id.left_barrier;
      Guideline leftBarrier = ViewBindings.findChildViewById(rootView, id);
      if (leftBarrier == null) {
        break missingId;
      }

      return new FreeTimeItemBinding((ConstraintLayout) rootView, actionButton, actionButtonText,
          bgIcon, freeTimeDesc, freeTimeTip, freeTimeTitle, leftBarrier);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
