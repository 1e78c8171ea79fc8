/*
 * Holds typed references to the children of a banner layout whose root is a rounded-corner frame.
 * Callers either use an inflate overload, which inflates the banner and then calls bind, or pass
 * an already inflated root straight to bind. bind checks five child ids in a fixed order. It then
 * either returns a binding whose fields never change or throws for the first id it cannot find.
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

import androidx.viewbinding.ViewBindings;

public final class DangerousControlBannerBinding {
  /**
   * The same view that bind received, cast to the banner's frame type and handed back by getRoot.
   */
  @NonNull
  private final RoundCornerFrameLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView dangerousDetail;

  @NonNull
  public final Button enterLiveBtn;

  @NonNull
  public final TextView nickname;

  private DangerousControlBannerBinding(@NonNull RoundCornerFrameLayout rootView,
      @NonNull ConstraintLayout bannerContent, @NonNull ImageView closeBtn,
      @NonNull TextView dangerousDetail, @NonNull Button enterLiveBtn, @NonNull TextView nickname) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.dangerousDetail = dangerousDetail;
    this.enterLiveBtn = enterLiveBtn;
    this.nickname = nickname;
  }

  @NonNull
  public RoundCornerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DangerousControlBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so the root's XML layout params are not applied and the view
    // stays detached until the caller adds getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DangerousControlBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here. The root is added in the next step, and
    // only when attachToParent is true, so it is attached once. That branch calls addView on
    // parent, so true requires a non-null parent.
    View root = inflater.inflate(R.layout.main_ui_room_dangerous_control_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DangerousControlBannerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Every failed lookup breaks out of this block with id still holding the view that was
    // missing, which skips the return below. For example, if close_btn and nickname are both
    // absent, close_btn is checked first and is the one named.
    missingId: {
      id = R.id.banner_content;
      // banner_content must be present for bind to succeed.
      ConstraintLayout bannerContent = ViewBindings.findChildViewById(rootView, id);
      if (bannerContent == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.dangerous_detail;
      TextView dangerousDetail = ViewBindings.findChildViewById(rootView, id);
      if (dangerousDetail == null) {
        break missingId;
      }

      id = R.id.enter_live_btn;
      Button enterLiveBtn = ViewBindings.findChildViewById(rootView, id);
      if (enterLiveBtn == null) {
        break missingId;
      }

      id = R.id.nickname;
      TextView nickname = ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
        break missingId;
      }

      // The cast requires the root to be the banner's rounded frame layout. Any other root type
      // throws ClassCastException here, and only after every child was found.
      return new DangerousControlBannerBinding((RoundCornerFrameLayout) rootView, bannerContent,
          closeBtn, dangerousDetail, enterLiveBtn, nickname);
    }
    // getResourceName gives the full package:type/entry form, so the message names the exact id
    // that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
