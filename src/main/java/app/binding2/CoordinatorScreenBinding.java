/*
 * Builds a typed holder for a screen whose root is a CoordinatorLayout. inflate expands the
 * layout, optionally adds it to a parent, and hands the root to bind, which resolves eighteen
 * child views by id in a fixed order. Every lookup must succeed; the first one that returns null
 * ends the search, and an exception names that id. The holder keeps the root for getRoot and
 * exposes the toolbar, card, scroll, header, refresh and button views as final fields that never
 * change after construction.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;

import com.google.android.material.imageview.ShapeableImageView;
import com.netease.android.cloudgame.commonui.view.CustomNestedScrollView;
import com.netease.android.cloudgame.commonui.view.FlexibleRoundCornerFrameLayout;
import com.netease.android.cloudgame.commonui.view.IconButton;
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;

import androidx.viewbinding.ViewBindings;

public final class CoordinatorScreenBinding {
  /**
   * This is the root passed to bind after a cast to CoordinatorLayout; since the field is private,
   * getRoot is the only way to reach it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View toolbarView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final IconButton closeButton;

  @NonNull
  public final FlexibleRoundCornerFrameLayout cardLayout;

  @NonNull
  public final CustomNestedScrollView scrollView;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final IconButton backButton;

  @NonNull
  public final ShapeableImageView avatarImage;

  @NonNull
  public final RefreshLoadLayout refreshLayout;

  @NonNull
  public final IconButton moreButton;

  @NonNull
  public final ShapeableImageView coverImage;

  /**
   * Called only from bind once every lookup has returned a view, so each stored field is non-null.
   */
  private CoordinatorScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull View toolbarView, @NonNull ConstraintLayout contentLayout,
      @NonNull View dividerView, @NonNull View maskTopView, @NonNull View maskBottomView,
      @NonNull IconButton closeButton, @NonNull View cardTopView, @NonNull View cardBottomView,
      @NonNull FlexibleRoundCornerFrameLayout cardLayout, @NonNull CustomNestedScrollView scrollView,
      @NonNull ConstraintLayout headerLayout, @NonNull TextView titleView,
      @NonNull IconButton backButton, @NonNull ShapeableImageView avatarImage,
      @NonNull View avatarDividerView, @NonNull RefreshLoadLayout refreshLayout,
      @NonNull IconButton moreButton, @NonNull ShapeableImageView coverImage) {
    this.rootView = rootView;
    this.toolbarView = toolbarView;
    this.contentLayout = contentLayout;
    this.dividerView = dividerView;
    this.closeButton = closeButton;
    this.cardLayout = cardLayout;
    this.scrollView = scrollView;
    this.headerLayout = headerLayout;
    this.titleView = titleView;
    this.backButton = backButton;
    this.avatarImage = avatarImage;
    this.refreshLayout = refreshLayout;
    this.moreButton = moreButton;
    this.coverImage = coverImage;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoordinatorScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // This convenience form has no parent and does no attaching, so the root is inflated without
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoordinatorScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the new root itself; when parent
    // is non-null, its layout params still shape the root, and attaching is done separately below.
    View root = inflater.inflate(LayoutIds.coordinatorScreen, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoordinatorScreenBinding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    // id always holds the last id tried, so the code after this block reports exactly the lookup
    // that failed.
    missingId: {
      // Lookups start at the toolbar and follow the order of the constructor parameters, so
      // reordering them changes which id is reported when several views are missing.
      id = ResIdBulk.toolbarView;
      View toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      id = ResIdBulk.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResIdBulk.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ResIdBulk.maskTopView;
      View maskTopView = ViewBindings.findChildViewById(rootView, id);
      if (maskTopView == null) {
        break missingId;
      }

      id = ResIdBulk.maskBottomView;
      View maskBottomView = ViewBindings.findChildViewById(rootView, id);
      if (maskBottomView == null) {
        break missingId;
      }

      id = ResIdBulk.closeButton;
      IconButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = ResIdBulk.cardTopView;
      View cardTopView = ViewBindings.findChildViewById(rootView, id);
      if (cardTopView == null) {
        break missingId;
      }

      id = ResIdBulk.cardBottomView;
      View cardBottomView = ViewBindings.findChildViewById(rootView, id);
      if (cardBottomView == null) {
        break missingId;
      }

      id = ResIdBulk.cardLayout;
      FlexibleRoundCornerFrameLayout cardLayout =
          ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = ResIdBulk.scrollView;
      CustomNestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResIdBulk.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResIdBulk.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ResIdBulk.actionButton;
      IconButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ResIdBulk.avatarImage;
      ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ResIdBulk.avatarDividerView;
      View avatarDividerView = ViewBindings.findChildViewById(rootView, id);
      if (avatarDividerView == null) {
        break missingId;
      }

      id = ResIdBulk.screenRefreshLayout;
      RefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResIdBulk.moreButton;
      IconButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      // coverImage is the last required view; reaching the return below means all eighteen lookups
      // succeeded.
      id = ResIdBulk.coverImage;
      ShapeableImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a CoordinatorLayout, so bind only
      // accepts a root of that type that carries all of these ids.
      return new CoordinatorScreenBinding((CoordinatorLayout) rootView, toolbarView, contentLayout,
          dividerView, maskTopView, maskBottomView, closeButton, cardTopView, cardBottomView,
          cardLayout, scrollView, headerLayout, titleView, backButton, avatarImage,
          avatarDividerView, refreshLayout, moreButton, coverImage);
    }
    // Example: if every lookup through cardLayout succeeds but scrollView is null, id equals
    // ResIdBulk.scrollView and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
