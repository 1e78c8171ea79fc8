/*
 * Binds an already inflated tab page holding a ViewStub, a TabLayout and a CustomViewPager. There
 * is no inflate method, so callers inflate the layout themselves and pass its root to bind. bind
 * resolves the three ids in order and throws a NullPointerException naming the first one missing.
 */
package app.binding5;

import android.view.View;
import android.view.ViewStub;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import app.ids.ViewIds;

public final class TabPagerBinding {
  private final ConstraintLayout rootView;

  public final ViewStub stub;

  public final TabLayout tabs;

  public final CustomViewPager pager;

  private TabPagerBinding(ConstraintLayout rootView, ViewStub stub,
      TabLayout tabs, CustomViewPager pager) {
    this.rootView = rootView;
    this.stub = stub;
    this.tabs = tabs;
    this.pager = pager;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root is cast to ConstraintLayout only after all three views are found.
   */
  public static TabPagerBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // A ViewStub removes itself from its parent when inflated, so bind must run before stub
      // is inflated.
      id = ViewIds.viewIdEmptyStub;
      ViewStub stub = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (stub == null) {
        break missingId;
      }

      id = ViewIds.viewIdTabLayout;
      TabLayout tabs = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The pager is looked up last, so a layout missing both the tabs and the pager reports the
      // tab layout id.
      id = ViewIds.viewIdViewPager;
      CustomViewPager pager = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      return new TabPagerBinding((ConstraintLayout) rootView, stub, tabs, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
