/*
 * Wraps an already-inflated banner layout whose root is a CGViewPagerWrapper and exposes the pager
 * and the wrapper as typed fields. Only bind creates instances. It looks up each required child by
 * ID, stops at the first one that is absent, and otherwise hands the views to the private
 * constructor.
 */
package app.ui.binding2;

import android.view.View;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.commonui.view.CGPagerPointView;
import com.netease.android.cloudgame.commonui.view.CGViewPagerWrapper;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudpc.R;

public final class BannerPagerBinding {
  @NonNull
  private final CGViewPagerWrapper rootView;

  @NonNull
  public final CustomViewPager bannerPager;

  @NonNull
  public final CGViewPagerWrapper bannerWrapper;

  private BannerPagerBinding(@NonNull CGViewPagerWrapper rootView,
      @NonNull CGPagerPointView bannerPoint, @NonNull CustomViewPager bannerPager,
      @NonNull CGViewPagerWrapper bannerWrapper) {
    this.rootView = rootView;
    this.bannerPager = bannerPager;
    this.bannerWrapper = bannerWrapper;
  }

  @NonNull
  public CGViewPagerWrapper getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerPagerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this block leaves id
    // naming the first missing view; a root that has banner_point but lacks game_banner_pager
    // fails with game_banner_pager.
    missingId: {
      id = R.ViewIds.banner_point;
      CGPagerPointView bannerPoint = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bannerPoint == null) {
        break missingId;
      }

      id = R.ViewIds.game_banner_pager;
      CustomViewPager bannerPager = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bannerPager == null) {
        break missingId;
      }

      // The root doubles as bannerWrapper, so the private root and this public field refer to the
      // same object; the cast throws ClassCastException if the root is not a CGViewPagerWrapper.
      CGViewPagerWrapper bannerWrapper = (CGViewPagerWrapper) rootView;

      return new BannerPagerBinding((CGViewPagerWrapper) rootView, bannerPoint, bannerPager,
          bannerWrapper);
    }
    // Reached only through a break; getResourceName turns the failing int ID into its
    // package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
