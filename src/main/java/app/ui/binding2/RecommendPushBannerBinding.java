/*
 * Inflates or binds a recommendation push banner rooted in a RoundCornerFrameLayout. It has a
 * close button, content and title text, an enter button and a rounded icon. inflate creates the
 * view without attaching it, adds it to parent only when asked, and then binds it. bind requires
 * six children in a fixed order and throws a NullPointerException naming the first missing one.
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

public final class RecommendPushBannerBinding {
  @NonNull
  private final RoundCornerFrameLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView content;

  @NonNull
  public final Button enterBtn;

  @NonNull
  public final RoundCornerImageView icon;

  @NonNull
  public final TextView title;

  private RecommendPushBannerBinding(@NonNull RoundCornerFrameLayout rootView,
      @NonNull ConstraintLayout bannerContent, @NonNull ImageView closeBtn,
      @NonNull TextView content, @NonNull Button enterBtn, @NonNull RoundCornerImageView icon,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.content = content;
    this.enterBtn = enterBtn;
    this.icon = icon;
    this.title = title;
  }

  @NonNull
  public RoundCornerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendPushBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecommendPushBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false ensures bind receives the banner root itself, not the parent. A
    // true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.main_ui_recommend_push_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendPushBannerBinding bind(@NonNull View rootView) {
    // The lookups run in a fixed order, so when several children are absent only the first one in
    // this order is reported.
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

      id = R.id.content;
      TextView content = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.enter_btn;
      Button enterBtn = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (enterBtn == null) {
        break missingId;
      }

      // The icon and title ids both come from the captcha library's R class, so the layout must
      // use those identifiers for these two views to be found.
      id = com.netease.nis.captcha.R.id.icon;
      RoundCornerImageView icon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = com.netease.nis.captcha.R.id.title;
      TextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a RoundCornerFrameLayout fails this cast with ClassCastException.
      return new RecommendPushBannerBinding((RoundCornerFrameLayout) rootView, bannerContent,
          closeBtn, content, enterBtn, icon, title);
    }
    // Example: without enter_btn, the first three lookups pass, id equals R.id.enter_btn at the
    // break, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
