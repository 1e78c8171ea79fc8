/*
 * Binds a tabbed pager screen: a TabLayout, a CustomViewPager and an action card footer bound
 * through ActionCardBinding.bind, all under a ConstraintLayout root. bind checks four IDs in
 * order, ending with a footer content view, and throws with the resource name of the first one
 * missing. The inflate overloads create the layout and delegate to bind.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class TabPagerBinding {

  private final ConstraintLayout rootView;

  public final ActionCardBinding footer;

  public final TabLayout tabLayout;

  public final CustomViewPager viewPager;

  private TabPagerBinding(
      ConstraintLayout rootView,
      TabLayout tabLayout,
      CustomViewPager viewPager,
      ActionCardBinding footer,
      View footerContent) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
    this.footer = footer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TabPagerBinding bind(View rootView) {
    int id;
    missingId: {
      id = IdRes.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = IdRes.tabViewPager;
      CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // IdRes.actionCard is the same ID that SplitPanelBinding uses for its top card; both hand
      // the found view to ActionCardBinding.bind.
      id = IdRes.actionCard;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // The footer is bound before footerContent is checked, so a fault inside the card is
      // reported first.
      ActionCardBinding footerBinding = ActionCardBinding.bind(footer);

      id = IdRes.footerContent;
      View footerContent = ViewBindings.findChildViewById(rootView, id);
      if (footerContent == null) {
        break missingId;
      }

      return new TabPagerBinding(
          (ConstraintLayout) rootView, tabLayout, viewPager, footerBinding, footerContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static TabPagerBinding inflate(LayoutInflater inflater) {
    // With a null parent and false, the root is inflated without parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  public static TabPagerBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.layoutTabPager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
