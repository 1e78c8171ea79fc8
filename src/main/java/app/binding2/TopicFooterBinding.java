/*
 * Holds the tab strip and pager of the topic feed. inflate always inflates detached, adds the root
 * to parent only when asked, and then calls bind. bind looks up the tabs and then the pager, and
 * throws a NullPointerException naming the first one absent. The root is kept as a plain View, so
 * any layout root type is accepted.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;

import androidx.viewbinding.ViewBindings;

/**
 * Holder for the topicFooter layout: the topic page's hot/newest tabs over their pager.
 */
public final class TopicFooterBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final TabLayout tabLayout;
  @NonNull
  public final CustomViewPager viewPager;

  private TopicFooterBinding(@NonNull View rootView, @NonNull TabLayout tabLayout,
      @NonNull CustomViewPager viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TopicFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because the root is added by hand, parent must be non-null when attachToParent is true. When
    // the flag is false, parent only supplies layout params.
    View root = inflater.inflate(LayoutIds.topicFooter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopicFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResIdBulk.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }
      id = ResIdBulk.viewPager;
      CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }
      return new TopicFooterBinding(rootView, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
