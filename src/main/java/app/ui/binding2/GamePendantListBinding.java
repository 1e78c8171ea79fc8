/*
 * Binds a FrameLayout root that holds the game_pendant_list child, and binds that child again as a
 * PagerBannerBinding exposed as floatBanner.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import banner.views.PagerBannerBinding;

import com.netease.android.cloudpc.R;

public final class GamePendantListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PagerBannerBinding floatBanner;

  private GamePendantListBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout gamePendantList, @NonNull PagerBannerBinding pagerBanner) {
    this.rootView = rootView;
    this.floatBanner = pagerBanner;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GamePendantListBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup, so a root that is not a FrameLayout throws
    // ClassCastException before the missing-view check runs.
    FrameLayout gamePendantList = (FrameLayout) rootView;

    int id;
    missingId: {
      id = R.id.game_pendant_list;
      View pagerBenner = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (pagerBenner == null) {
        break missingId;
      }
      // PagerBannerBinding.bind runs its own checks on this child, so a failure inside it surfaces
      // from that class rather than from the throw below.
      PagerBannerBinding pagerBanner = PagerBannerBinding.bind(pagerBenner);

      return new GamePendantListBinding((FrameLayout) rootView, gamePendantList, pagerBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
