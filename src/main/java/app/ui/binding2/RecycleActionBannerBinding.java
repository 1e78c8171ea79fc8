/*
 * Inflates or binds a recycle action banner rooted in a RoundCornerFrameLayout. It exposes cancel
 * and close buttons, the detail text and the title text. inflate builds the view detached,
 * attaches it when requested, and then binds it. bind requires five children, including the banner
 * content layout, and throws a NullPointerException naming the first one not found.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudpc.R;

public final class RecycleActionBannerBinding {
  @NonNull
  private final RoundCornerFrameLayout rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView recycleDetail;

  @NonNull
  public final TextView titleText;

  private RecycleActionBannerBinding(@NonNull RoundCornerFrameLayout rootView,
      @NonNull ConstraintLayout bannerContent, @NonNull Button cancelBtn,
      @NonNull ImageView closeBtn, @NonNull TextView recycleDetail, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.closeBtn = closeBtn;
    this.recycleDetail = recycleDetail;
    this.titleText = titleTv;
  }

  @NonNull
  public RoundCornerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleActionBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecycleActionBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent afterward rather than inflated attached, so the root handed to
    // bind is the banner itself. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.main_ui_control_recycle_action_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecycleActionBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // banner_content is checked first, so a layout without it fails before any button is looked
      // up.
      id = R.id.banner_content;
      ConstraintLayout bannerContent = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bannerContent == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      Button cancelBtn = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.recycle_detail;
      TextView recycleDetail = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recycleDetail == null) {
        break missingId;
      }

      id = R.id.title_tv;
      // The view found under title_tv is exposed as the titleText field.
      TextView titleTv = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RoundCornerFrameLayout.
      return new RecycleActionBannerBinding((RoundCornerFrameLayout) rootView, bannerContent,
          cancelBtn, closeBtn, recycleDetail, titleTv);
    }
    // Example: if close_btn is missing, the banner_content and cancel_btn lookups succeed and id
    // is R.id.close_btn at the break. That name then appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
