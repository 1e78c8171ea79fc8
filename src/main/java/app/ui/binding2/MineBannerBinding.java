package app.ui.binding2;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.netease.android.cloudgame.commonui.view.CGPagerPointView;
import com.netease.android.cloudgame.commonui.view.CGViewPager2Wrapper;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of a banner layout whose root is itself a CGViewPager2Wrapper. Every field is
 * fixed once bind returns.
 */
public final class MineBannerBinding {
  private final CGViewPager2Wrapper rootView;

  public final View mineBannerLeftBtn;

  public final CGPagerPointView minePagePoint;

  public final View mineBannerRightBtn;

  public final ViewPager2 mineBannerVp2;

  /**
   * Same object as the root, so this field and getRoot() always refer to one view.
   */
  public final CGViewPager2Wrapper wrapper;

  private MineBannerBinding(CGViewPager2Wrapper rootView, View mineBannerLeftBtn,
      CGPagerPointView minePagePoint, View mineBannerRightBtn, ViewPager2 mineBannerVp2,
      CGViewPager2Wrapper wrapper) {
    this.rootView = rootView;
    this.mineBannerLeftBtn = mineBannerLeftBtn;
    this.minePagePoint = minePagePoint;
    this.mineBannerRightBtn = mineBannerRightBtn;
    this.mineBannerVp2 = mineBannerVp2;
    this.wrapper = wrapper;
  }

  public CGViewPager2Wrapper getRoot() {
    return rootView;
  }

  /**
   * All four children are required. A null lookup result jumps past the return to the error at the
   * end, which names the id assigned last.
   */
  public static MineBannerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.ViewIds.mine_banner_left_btn;
      View mineBannerLeftBtn = ViewBindings.findChildViewById(rootView, id);
      if (mineBannerLeftBtn == null) {
        break missingId;
      }

      id = R.ViewIds.mine_banner_page_point;
      CGPagerPointView minePagePoint = (CGPagerPointView) ViewBindings.findChildViewById(rootView, id);
      if (minePagePoint == null) {
        break missingId;
      }

      id = R.ViewIds.mine_banner_right_btn;
      View mineBannerRightBtn = ViewBindings.findChildViewById(rootView, id);
      if (mineBannerRightBtn == null) {
        break missingId;
      }

      id = R.ViewIds.mine_banner_vp2;
      ViewPager2 mineBannerVp2 = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (mineBannerVp2 == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A root of another class throws
      // ClassCastException, not the missing-view error.
      CGViewPager2Wrapper wrapper = (CGViewPager2Wrapper) rootView;

      return new MineBannerBinding((CGViewPager2Wrapper) rootView, mineBannerLeftBtn, minePagePoint,
          mineBannerRightBtn, mineBannerVp2, wrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
