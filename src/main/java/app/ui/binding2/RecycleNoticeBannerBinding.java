/*
 * Inflates or binds a recycle notice banner rooted in a RoundCornerFrameLayout and exposes its
 * close button and tip text. inflate creates the view detached and attaches it to parent only when
 * attachToParent is true. bind then requires the content layout, the close button and the tip
 * text, in that order. It throws a NullPointerException naming the first one missing.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudpc.R;

public final class RecycleNoticeBannerBinding {
  @NonNull
  private final RoundCornerFrameLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView tipText;

  private RecycleNoticeBannerBinding(@NonNull RoundCornerFrameLayout rootView,
      @NonNull ConstraintLayout bannerContent, @NonNull ImageView closeBtn,
      @NonNull TextView tipTv) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.tipText = tipTv;
  }

  @NonNull
  public RoundCornerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleNoticeBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, so the returned root has no parent after this call.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecycleNoticeBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the banner root, which is what bind casts. Any
    // requested attachment happens next, through addView.
    View root = inflater.inflate(R.layout.main_ui_control_recycle_notice_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecycleNoticeBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.banner_content;
      ConstraintLayout bannerContent = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bannerContent == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.tip_tv;
      // The view found under tip_tv is exposed as the tipText field.
      TextView tipTv = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tipTv == null) {
        break missingId;
      }

      // A root of any other type than RoundCornerFrameLayout throws ClassCastException at this
      // cast.
      return new RecycleNoticeBannerBinding((RoundCornerFrameLayout) rootView, bannerContent,
          closeBtn, tipTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
