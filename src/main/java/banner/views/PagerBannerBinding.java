/*
 * Binds a banner pager layout whose root is a CGViewPagerWrapper and exposes its CustomViewPager.
 * The bind method requires both the pager and the pager point view before building the binding,
 * and getRoot returns the same wrapper that pagerWrapper holds.
 */
package banner.views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.CGPagerPointView;
import com.netease.android.cloudgame.commonui.view.CGViewPagerWrapper;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.plugin.banner.R;

public final class PagerBannerBinding {
  public final CustomViewPager pager;

  public final CGViewPagerWrapper pagerWrapper;

  private final CGViewPagerWrapper rootPager;

  private PagerBannerBinding(CGViewPagerWrapper rootPager, CustomViewPager pager,
      CGPagerPointView pagerPoint, CGViewPagerWrapper pagerWrapper) {
    this.rootPager = rootPager;
    this.pager = pager;
    this.pagerWrapper = pagerWrapper;
  }

  public CGViewPagerWrapper getRoot() {
    return rootPager;
  }

  /**
   * Because id is assigned before each search, the break reports the first miss. A layout lacking
   * view_pager is reported as view_pager even if pager_point is also absent. A root of another
   * type throws ClassCastException at the cast.
   */
  public static PagerBannerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.view_pager;
      CustomViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pager_point;
      CGPagerPointView pagerPoint = ViewBindings.findChildViewById(rootView, id);
      if (pagerPoint == null) {
        break missingId;
      }

      CGViewPagerWrapper root = (CGViewPagerWrapper) rootView;
      return new PagerBannerBinding(root, pager, pagerPoint, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
