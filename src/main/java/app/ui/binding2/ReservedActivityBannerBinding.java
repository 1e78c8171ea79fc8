/*
 * Inflates or binds a reserved activity banner rooted in a RoundCornerFrameLayout and exposes its
 * close and enter buttons, a rounded icon and tip text. inflate creates the view detached, adds it
 * to parent only when asked, and passes it to bind. bind requires five children in order, starting
 * with the banner content layout. It throws a NullPointerException naming the first one not found.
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
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudpc.R;

public final class ReservedActivityBannerBinding {
  @NonNull
  private final RoundCornerFrameLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final Button enterBtn;

  @NonNull
  public final RoundCornerImageView icon;

  @NonNull
  public final TextView tip;

  private ReservedActivityBannerBinding(@NonNull RoundCornerFrameLayout rootView,
      @NonNull ConstraintLayout bannerContent, @NonNull ImageView closeBtn,
      @NonNull Button enterBtn, @NonNull RoundCornerImageView icon, @NonNull TextView tip) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.enterBtn = enterBtn;
    this.icon = icon;
    this.tip = tip;
  }

  @NonNull
  public RoundCornerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReservedActivityBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReservedActivityBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the inflated banner itself, because attach is false. When
    // attachToParent is true, parent must be non-null for the addView that follows.
    View root = inflater.inflate(R.layout.main_ui_reserved_activity_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReservedActivityBannerBinding bind(@NonNull View rootView) {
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

      id = R.id.enter_btn;
      Button enterBtn = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (enterBtn == null) {
        break missingId;
      }

      // This id comes from the captcha library's R class, so the icon must carry that library's
      // identifier to be found.
      id = com.netease.nis.captcha.R.id.icon;
      RoundCornerImageView icon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      // The cast requires a RoundCornerFrameLayout root and throws ClassCastException otherwise.
      return new ReservedActivityBannerBinding((RoundCornerFrameLayout) rootView, bannerContent,
          closeBtn, enterBtn, icon, tip);
    }
    // Example: if tip is absent, the four earlier lookups succeed, id equals R.id.tip at the
    // break, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
