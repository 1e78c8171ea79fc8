/*
 * Binds a banner pager whose root is a CGViewPager2Wrapper holding a ViewPager2, a page point
 * indicator, and left and right buttons. bind resolves the four children by id in order and throws
 * an exception naming the first absent one. The root itself needs no lookup and is reused as the
 * wrapper field.
 */
package app.ui.binding2;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.netease.android.cloudgame.commonui.view.CGPagerPointView;
import com.netease.android.cloudgame.commonui.view.CGViewPager2Wrapper;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class MineBannerBinding {
  private final CGViewPager2Wrapper rootView;

  public final View leftButton;

  public final CGPagerPointView pagePoint;

  public final View rightButton;

  public final ViewPager2 viewPager;

  /**
   * Same object as rootView, so wrapper and getRoot() always return one instance.
   */
  public final CGViewPager2Wrapper wrapper;

  private MineBannerBinding(CGViewPager2Wrapper rootView, View leftButton,
      CGPagerPointView pagePoint, View rightButton, ViewPager2 viewPager,
      CGViewPager2Wrapper wrapper) {
    this.rootView = rootView;
    this.leftButton = leftButton;
    this.pagePoint = pagePoint;
    this.rightButton = rightButton;
    this.viewPager = viewPager;
    this.wrapper = wrapper;
  }

  public CGViewPager2Wrapper getRoot() {
    return rootView;
  }

  public static MineBannerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.ViewIds.mine_banner_left_btn;
      View leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.ViewIds.mine_banner_page_point;
      CGPagerPointView pagePoint = ViewBindings.findChildViewById(rootView, id);
      if (pagePoint == null) {
        break missingId;
      }

      id = R.ViewIds.mine_banner_right_btn;
      View rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.ViewIds.mine_banner_vp2;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast twice, here and in the constructor call. A root of another type throws
      // ClassCastException at this point, after all the child checks have passed.
      CGViewPager2Wrapper wrapper = (CGViewPager2Wrapper) rootView;

      return new MineBannerBinding((CGViewPager2Wrapper) rootView, leftButton, pagePoint,
          rightButton, viewPager, wrapper);
    }
    // For example, a root lacking mine_banner_vp2 reaches here with id set to that id, after the
    // three earlier lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
