/*
 * Binds a header layout with a tab header, a title and a CustomViewPager on a ConstraintLayout
 * root, inflating it first when asked. The header child is bound as a nested TabHeaderBinding
 * before the remaining lookups run. As a result, a fault in the header's own children surfaces
 * before the title or the pager are checked.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class PagerHeaderBinding {

  private final ConstraintLayout rootView;

  public final TabHeaderBinding header;

  public final TextView titleText;

  public final CustomViewPager viewPager;

  private PagerHeaderBinding(
      ConstraintLayout rootView, TabHeaderBinding header, TextView titleText, CustomViewPager viewPager) {
    this.rootView = rootView;
    this.header = header;
    this.titleText = titleText;
    this.viewPager = viewPager;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PagerHeaderBinding bind(View rootView) {
    int id;
    missingId: {
      id = IdRes.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // TabHeaderBinding.bind throws its own missing-ID exception if the header lacks its icon or
      // its tab layout.
      TabHeaderBinding headerBinding = TabHeaderBinding.bind(header);

      id = IdRes.pagerTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = IdRes.viewPager;
      CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new PagerHeaderBinding(
          (ConstraintLayout) rootView, headerBinding, titleText, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static PagerHeaderBinding inflate(LayoutInflater inflater) {
    // This overload passes a null parent, so the root is inflated without parent-derived layout
    // params and is never attached.
    return inflate(inflater, null, false);
  }

  public static PagerHeaderBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so that bind receives the layout root itself.
    View root = inflater.inflate(LayoutRes.layoutPagerHeader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
