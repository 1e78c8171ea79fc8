/*
 * Inflates or binds the live-room banner: a rounded-corner frame whose ConstraintLayout content
 * area holds an avatar, nickname and detail texts, an enter button, arrow and close icons, and a
 * constraint Barrier. inflate expands the layout resource and hands its root to bind. bind locates
 * eight children by ID in a fixed order and constructs the binding only when every one exists.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.view.AvatarView;
import com.netease.android.cloudpc.R;

public final class LiveRoomBannerBinding {
  @NonNull
  private final RoundCornerFrameLayout rootView;

  @NonNull
  public final ImageView arrowButton;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final ConstraintLayout bannerContent;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final Button enterLiveButton;

  @NonNull
  public final TextView liveDetail;

  @NonNull
  public final TextView nickname;

  private LiveRoomBannerBinding(@NonNull RoundCornerFrameLayout rootView,
      @NonNull ImageView arrowButton, @NonNull AvatarView avatar,
      @NonNull ConstraintLayout bannerContent, @NonNull ImageView closeButton,
      @NonNull Button enterLiveButton, @NonNull TextView liveDetail, @NonNull TextView nickname,
      @NonNull Barrier rightBarrier) {
    this.rootView = rootView;
    this.arrowButton = arrowButton;
    this.avatar = avatar;
    this.bannerContent = bannerContent;
    this.closeButton = closeButton;
    this.enterLiveButton = enterLiveButton;
    this.liveDetail = liveDetail;
    this.nickname = nickname;
  }

  @NonNull
  public RoundCornerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveRoomBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so no parent-derived layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveRoomBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. When attachToParent is true with a null parent,
    // addView fails with NullPointerException.
    View root = inflater.inflate(R.layout.main_ui_live_room_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveRoomBannerBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so the break carries out the first missing ID. If only
    // right_barrier is missing, the seven views before it are found and the message names
    // right_barrier. A Barrier is a View and is found by ID like any other child.
    missingId: {
      id = R.ViewIds.arrow_btn;
      ImageView arrowButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (arrowButton == null) {
        break missingId;
      }

      id = R.ViewIds.avatar;
      AvatarView avatar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.ViewIds.banner_content;
      ConstraintLayout bannerContent = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bannerContent == null) {
        break missingId;
      }

      id = R.ViewIds.close_btn;
      ImageView closeButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.ViewIds.enter_live_btn;
      Button enterLiveButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (enterLiveButton == null) {
        break missingId;
      }

      id = R.ViewIds.live_detail;
      TextView liveDetail = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (liveDetail == null) {
        break missingId;
      }

      id = R.ViewIds.nickname;
      TextView nickname = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
        break missingId;
      }

      id = R.ViewIds.right_barrier;
      Barrier rightBarrier = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (rightBarrier == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a RoundCornerFrameLayout.
      return new LiveRoomBannerBinding((RoundCornerFrameLayout) rootView, arrowButton, avatar,
          bannerContent, closeButton, enterLiveButton, liveDetail, nickname, rightBarrier);
    }
    // getResourceName turns the int ID into package:id/name text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
