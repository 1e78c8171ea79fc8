/*
 * Binds the tab header that PagerHeaderBinding includes and exposes its icon and its TabLayout. It
 * has no inflate or getRoot, so callers build it with bind on a view that is already inflated and
 * reach the header itself through that view.
 */
package account.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.plugin.account.IdRes;

public final class TabHeaderBinding {

  public final ImageView iconImage;

  public final TabLayout tabLayout;

  private TabHeaderBinding(ConstraintLayout rootView, ImageView iconImage, TabLayout tabLayout) {
    this.iconImage = iconImage;
    this.tabLayout = tabLayout;
  }

  public static TabHeaderBinding bind(View rootView) {
    int id;
    missingId: {
      id = IdRes.tabIconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = IdRes.headerTabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The cast still throws ClassCastException when the header root is not a ConstraintLayout.
      return new TabHeaderBinding((ConstraintLayout) rootView, iconImage, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
