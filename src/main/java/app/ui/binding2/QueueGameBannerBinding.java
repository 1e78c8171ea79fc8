/*
 * Inflates or binds a queue banner rooted in a RoundCornerFrameLayout. It gives typed access to
 * the arrow, close and detail buttons, the game icon and name, the rank text and the inner content
 * layout. inflate creates the view detached, attaches it to parent only on request, and passes it
 * to bind. bind requires eight children, including a constraint Barrier, and throws a
 * NullPointerException naming the first one not found.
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
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudpc.R;

public final class QueueGameBannerBinding {
  @NonNull
  private final RoundCornerFrameLayout rootView;

  @NonNull
  public final ImageView arrowBtn;

  @NonNull
  public final ConstraintLayout bannerContent;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final RoundCornerImageView gameIcon;

  @NonNull
  public final TextView gameName;

  @NonNull
  public final TextView queueRank;

  @NonNull
  public final Button viewDetailBtn;

  private QueueGameBannerBinding(@NonNull RoundCornerFrameLayout rootView,
      @NonNull ImageView arrowBtn, @NonNull ConstraintLayout bannerContent,
      @NonNull ImageView closeBtn, @NonNull RoundCornerImageView gameIcon,
      @NonNull TextView gameName, @NonNull TextView queueRank, @NonNull Barrier rightBarrier,
      @NonNull Button viewDetailBtn) {
    this.rootView = rootView;
    this.arrowBtn = arrowBtn;
    this.bannerContent = bannerContent;
    this.closeBtn = closeBtn;
    this.gameIcon = gameIcon;
    this.gameName = gameName;
    this.queueRank = queueRank;
    this.viewDetailBtn = viewDetailBtn;
  }

  @NonNull
  public RoundCornerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QueueGameBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QueueGameBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the banner root. When attachToParent
    // is true, parent must be non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.main_ui_queue_game_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QueueGameBannerBinding bind(@NonNull View rootView) {
    // id is reassigned just before each lookup, so after a break it names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.arrow_btn;
      ImageView arrowBtn = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (arrowBtn == null) {
        break missingId;
      }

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

      id = R.id.game_icon;
      RoundCornerImageView gameIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (gameIcon == null) {
        break missingId;
      }

      id = R.id.game_name;
      TextView gameName = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (gameName == null) {
        break missingId;
      }

      id = R.id.queue_rank;
      TextView queueRank = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (queueRank == null) {
        break missingId;
      }

      id = R.id.right_barrier;
      // The barrier must be present for binding to succeed, just like the visible children.
      Barrier rightBarrier = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (rightBarrier == null) {
        break missingId;
      }

      id = R.id.view_detail_btn;
      Button viewDetailBtn = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewDetailBtn == null) {
        break missingId;
      }

      // The root must be a RoundCornerFrameLayout; otherwise ClassCastException is thrown even
      // though all eight lookups passed.
      return new QueueGameBannerBinding((RoundCornerFrameLayout) rootView, arrowBtn, bannerContent,
          closeBtn, gameIcon, gameName, queueRank, rightBarrier, viewDetailBtn);
    }
    // Example: a layout lacking game_name passes the first four checks and breaks with id set to
    // R.id.game_name. The exception text then ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
