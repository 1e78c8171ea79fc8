/*
 * Binds a pager screen whose ConstraintLayout root holds title and subtitle text, an icon, divider
 * and bottom views, two layouts and a ViewPager2. inflate builds the root detached, adds it to
 * parent on request, and passes it to bind. bind checks eight ids in a fixed order and throws
 * naming the first one missing.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

import androidx.viewbinding.ViewBindings;

public final class ViewPagerScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final RoundCornerImageView iconImage;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final View bottomView;

  @NonNull
  public final ViewPager2 pager;

  /**
   * Called only from bind after all eight lookups have succeeded, so each field is non-null.
   */
  private ViewPagerScreenBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleView,
      @NonNull View dividerView, @NonNull LinearLayout titleLayout,
      @NonNull RoundCornerImageView iconImage, @NonNull TextView subtitleView,
      @NonNull ConstraintLayout topLayout, @NonNull View bottomView, @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.dividerView = dividerView;
    this.iconImage = iconImage;
    this.subtitleView = subtitleView;
    this.bottomView = bottomView;
    this.pager = pager;
  }

  /**
   * Returns the root given to bind, the same instance on every call.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPagerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the new root; parent, when given, only
    // supplies layout params here.
    View root = inflater.inflate(LayoutIds.viewPagerScreen, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerScreenBinding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    // id is overwritten before each lookup, so on a break it names the view that failed rather
    // than an earlier one.
    missingId: {
      id = ResIdBulk.pagerTitleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ResIdBulk.pagerDividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // Layout containers are required too: a missing title layout stops binding just as a missing
      // text view does.
      id = ResIdBulk.titleLayout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = ResIdBulk.iconImage;
      RoundCornerImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ResIdBulk.subtitleView;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = ResIdBulk.topLayout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = ResIdBulk.bottomView;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      // The pager is checked last; if everything before it exists but the pager does not, the
      // message names ResIdBulk.pager.
      id = ResIdBulk.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless rootView is a ConstraintLayout.
      return new ViewPagerScreenBinding((ConstraintLayout) rootView, titleView, dividerView,
          titleLayout, iconImage, subtitleView, topLayout, bottomView, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
