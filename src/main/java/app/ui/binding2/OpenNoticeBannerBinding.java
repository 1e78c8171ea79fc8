/*
 * Holds typed references to the children of a notice banner whose root is a rounded-corner frame:
 * an avatar, a nickname and detail text, and close, enter and ignore-today buttons. The inflate
 * overloads inflate the banner layout and hand its root to bind, and bind can also be called
 * directly on an existing root. bind checks seven child ids in order and either returns a binding
 * with final fields or throws a NullPointerException naming the first id it could not find.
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
import com.netease.android.cloudgame.view.AvatarView;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class OpenNoticeBannerBinding {
  @NonNull
  private final RoundCornerFrameLayout rootView;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final Button enterLiveBtn;

  @NonNull
  public final Button ignoreTodayBtn;

  @NonNull
  public final TextView liveDetail;

  @NonNull
  public final TextView nickname;

  private OpenNoticeBannerBinding(@NonNull RoundCornerFrameLayout rootView,
      @NonNull AvatarView avatar, @NonNull ConstraintLayout bannerContent,
      @NonNull ImageView closeBtn, @NonNull Button enterLiveBtn, @NonNull Button ignoreTodayBtn,
      @NonNull TextView liveDetail, @NonNull TextView nickname) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.closeBtn = closeBtn;
    this.enterLiveBtn = enterLiveBtn;
    this.ignoreTodayBtn = ignoreTodayBtn;
    this.liveDetail = liveDetail;
    this.nickname = nickname;
  }

  @NonNull
  public RoundCornerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpenNoticeBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so the root's XML layout params are not applied and the root
    // stays detached until the caller adds getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpenNoticeBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here. The root is attached in the next step when
    // attachToParent is true, and that branch requires parent to be non-null.
    View root = inflater.inflate(R.layout.main_ui_room_open_notice_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpenNoticeBannerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The checks run in alphabetical id order. So if avatar and nickname are both missing, the
    // break happens at avatar and the message names avatar.
    missingId: {
      id = R.id.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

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

      id = R.id.enter_live_btn;
      Button enterLiveBtn = ViewBindings.findChildViewById(rootView, id);
      if (enterLiveBtn == null) {
        break missingId;
      }

      id = R.id.ignore_today_btn;
      Button ignoreTodayBtn = ViewBindings.findChildViewById(rootView, id);
      if (ignoreTodayBtn == null) {
        break missingId;
      }

      id = R.id.live_detail;
      TextView liveDetail = ViewBindings.findChildViewById(rootView, id);
      if (liveDetail == null) {
        break missingId;
      }

      id = R.id.nickname;
      TextView nickname = ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
        break missingId;
      }

      // The cast requires the root to be the banner's rounded frame layout. Any other type throws
      // ClassCastException, only after all seven children were found.
      return new OpenNoticeBannerBinding((RoundCornerFrameLayout) rootView, avatar, bannerContent,
          closeBtn, enterLiveBtn, ignoreTodayBtn, liveDetail, nickname);
    }
    // getResourceName gives the package:type/entry form of the id left by the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
