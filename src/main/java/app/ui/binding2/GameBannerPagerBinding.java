/*
 * Binds a banner pager whose root is a CGViewPagerWrapper and which must contain a pager point
 * view and a CustomViewPager. The root is reachable both through getRoot and through pagerWrapper,
 * and both refer to the same object. bind looks up the point view before the pager. A missing
 * child makes bind throw a NullPointerException with that child's resource name.
 */
package app.ui.binding2;

import android.view.View;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.commonui.view.CGPagerPointView;
import com.netease.android.cloudgame.commonui.view.CGViewPagerWrapper;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudpc.R;

public final class GameBannerPagerBinding {
  @NonNull
  private final CGViewPagerWrapper rootView;

  @NonNull
  public final CustomViewPager gameBannerPager;

  @NonNull
  public final CGViewPagerWrapper pagerWrapper;

  private GameBannerPagerBinding(@NonNull CGViewPagerWrapper rootView,
      @NonNull CGPagerPointView bannerPoint, @NonNull CustomViewPager gameBannerPager,
      @NonNull CGViewPagerWrapper pagerWrapper) {
    this.rootView = rootView;
    this.gameBannerPager = gameBannerPager;
    this.pagerWrapper = pagerWrapper;
  }

  @NonNull
  public CGViewPagerWrapper getRoot() {
    return rootView;
  }

  @NonNull
  public static GameBannerPagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.banner_point;
      CGPagerPointView bannerPoint = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bannerPoint == null) {
        break missingId;
      }

      id = R.id.game_banner_pager;
      CustomViewPager gameBannerPager = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (gameBannerPager == null) {
        break missingId;
      }

      // The wrapper is the root itself rather than a looked-up child, so it needs no null check; a
      // root of another type throws ClassCastException.
      CGViewPagerWrapper pagerWrapper = (CGViewPagerWrapper) rootView;

      return new GameBannerPagerBinding((CGViewPagerWrapper) rootView, bannerPoint, gameBannerPager,
          pagerWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
