/*
 * Binds an existing pager tree rooted at a ConstraintLayout. There is no inflate, so callers pass
 * a view created elsewhere. bind checks the children in a fixed order and hands the included
 * layout's root to StateViewPairBinding.bind. It throws an error naming the first missing id. The
 * fields hold the included binding, the pager and its wrapper, the card layout, the banner image,
 * the title and the tag flow.
 */
package app.binding5;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.StateViewPairBinding;
import app.ids.ViewIds;
import com.netease.android.cloudgame.commonui.view.CGPagerPointView;
import com.netease.android.cloudgame.commonui.view.CGViewPagerWrapper;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.commonui.view.FlowLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import androidx.viewbinding.ViewBindings;

public final class PagerBinding {
  private final ConstraintLayout root;

  /**
   * Nested binding for the included layout, built from that layout's root view rather than from
   * lookups in this class.
   */
  @NonNull public final StateViewPairBinding includeBinding;

  @NonNull public final CustomViewPager viewPager;

  @NonNull public final CGViewPagerWrapper pagerWrapper;

  @NonNull public final RoundCornerConstraintLayout cardLayout;

  /**
   * Found under ViewIds.coverImage.
   */
  @NonNull public final RoundCornerImageView bannerImage;

  @NonNull public final TextView titleView;

  @NonNull public final FlowLayout tagFlow;

  private PagerBinding(@NonNull ConstraintLayout root, @NonNull CGPagerPointView pointView,
                       @NonNull StateViewPairBinding includeBinding, @NonNull CustomViewPager viewPager,
                       @NonNull CGViewPagerWrapper pagerWrapper, @NonNull RoundCornerConstraintLayout cardLayout,
                       @NonNull FrameLayout unusedPlaceholder, @NonNull RoundCornerImageView bannerImage,
                       @NonNull TextView titleView, @NonNull FlowLayout tagFlow) {
    this.root = root;
    this.includeBinding = includeBinding;
    this.viewPager = viewPager;
    this.pagerWrapper = pagerWrapper;
    this.cardLayout = cardLayout;
    this.bannerImage = bannerImage;
    this.titleView = titleView;
    this.tagFlow = tagFlow;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static PagerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Lookups stop at the first null; if pointView and the include are found but viewPager is not,
    // id equals ViewIds.viewPager at the break and the message names it.
    missingId: {
      id = ViewIds.pointView;
      CGPagerPointView pointView = ViewBindings.findChildViewById(rootView, id);
      if (pointView == null) {
        break missingId;
      }

      id = ViewIds.includeLayout;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so anything StateViewPairBinding.bind throws surfaces
      // before later children are checked.
      StateViewPairBinding includeBinding = StateViewPairBinding.bind(view);

      id = ViewIds.viewPager;
      CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = ViewIds.pagerWrapper;
      CGViewPagerWrapper pagerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (pagerWrapper == null) {
        break missingId;
      }

      id = ViewIds.cardLayout;
      RoundCornerConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = ViewIds.placeholderFrame;
      FrameLayout unusedPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (unusedPlaceholder == null) {
        break missingId;
      }

      id = ViewIds.coverImage;
      RoundCornerImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = ViewIds.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ViewIds.tagFlow;
      FlowLayout tagFlow = ViewBindings.findChildViewById(rootView, id);
      if (tagFlow == null) {
        break missingId;
      }

      // The root is cast only after all lookups and the nested bind succeed; a root of another
      // type throws ClassCastException here.
      return new PagerBinding((ConstraintLayout) rootView, pointView, includeBinding, viewPager,
              pagerWrapper, cardLayout, unusedPlaceholder, bannerImage, titleView, tagFlow);
    }
    // Reached only through a break, so id is the id whose lookup returned null.
    String name = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
