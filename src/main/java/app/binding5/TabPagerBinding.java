package app.binding5;

import android.view.View;
import android.view.ViewStub;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import app.ids.ViewIds;

/**
 * Binds a tab pager whose root must be a ConstraintLayout. There is no inflate method, so bind
 * takes an already inflated view.
 */
public final class TabPagerBinding {
  private final ConstraintLayout rootView;

  public final ViewStub emptyStub;

  public final TabLayout tabLayout;

  public final CustomViewPager viewPager;

  private TabPagerBinding(ConstraintLayout rootView, ViewStub emptyStub,
      TabLayout tabLayout, CustomViewPager viewPager) {
    this.rootView = rootView;
    this.emptyStub = emptyStub;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The ids are checked in order, and the first null result is named in the NullPointerException.
   */
  public static TabPagerBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // A ViewStub removes itself from its parent when inflated, so bind must run before emptyStub
      // is inflated.
      id = ViewIds.viewIdEmptyStub;
      ViewStub emptyStub = (ViewStub) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (emptyStub == null) {
        break missingId;
      }

      id = ViewIds.viewIdTabLayout;
      TabLayout tabLayout = (TabLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = ViewIds.viewIdViewPager;
      CustomViewPager viewPager = (CustomViewPager) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout.
      return new TabPagerBinding((ConstraintLayout) rootView, emptyStub, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
