/*
 * Holds the views of the social tab screen under a CoordinatorLayout root: an app bar, a publish
 * button wrapped in its own nested binding, a tab header and a view pager. Both inflate overloads
 * create the layout and hand the root to bind. bind checks each child id in order and either
 * builds the binding or throws an exception that names the first absent id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

import app.binding2.SingleButtonBinding;

public final class LiveTabSocialBinding {
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBarLayout;

  public final SingleButtonBinding publishBroadcast;

  public final TabLayout tabHeader;

  public final CustomViewPager viewPager;

  private LiveTabSocialBinding(CoordinatorLayout rootView, AppBarLayout appbarLayout,
      SingleButtonBinding publishBroadcast, TabLayout socialTabHeader,
      CustomViewPager socialViewPager) {
    this.rootView = rootView;
    this.appBarLayout = appbarLayout;
    this.publishBroadcast = publishBroadcast;
    this.tabHeader = socialTabHeader;
    this.viewPager = socialViewPager;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static LiveTabSocialBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-derived layout params and is never attached.
    return inflate(inflater, null, false);
  }

  public static LiveTabSocialBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for that
    // parent without adding the view. Attaching is done by hand below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.main_ui_live_tab_social, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LiveTabSocialBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.ViewIds.appbar_layout;
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.ViewIds.publish_broadcast;
      View publishBroadcast = ViewBindings.findChildViewById(rootView, id);
      if (publishBroadcast == null) {
        break missingId;
      }
      // The publish button view is wrapped by its nested binding before the tab header is checked,
      // so that nested bind runs at this point in the sequence.
      SingleButtonBinding binding_publishBroadcast = SingleButtonBinding.bind(publishBroadcast);

      id = R.ViewIds.social_tab_header;
      TabLayout socialTabHeader = ViewBindings.findChildViewById(rootView, id);
      if (socialTabHeader == null) {
        break missingId;
      }

      id = R.ViewIds.social_view_pager;
      CustomViewPager socialViewPager = ViewBindings.findChildViewById(rootView, id);
      if (socialViewPager == null) {
        break missingId;
      }

      return new LiveTabSocialBinding((CoordinatorLayout) rootView, appbarLayout,
          binding_publishBroadcast, socialTabHeader, socialViewPager);
    }
    // id still holds the value set just before the failed lookup. For example, a missing
    // social_tab_header puts its full resource name into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
