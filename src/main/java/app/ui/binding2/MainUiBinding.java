/*
 * Inflates or binds the main screen layout, rooted in a ConstraintLayout. It exposes the content
 * view pager, the bottom banner column, the logged-out banner, the notice banner and the footer
 * tab bar. The one-argument inflate delegates with a null parent and no attachment. The
 * three-argument form inflates detached, optionally adds the view to parent, then calls bind. bind
 * resolves five ids in order and throws on the first absent one.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.AutoColumnLinearLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudpc.R;

public final class MainUiBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomViewPager contentViewPager;

  @NonNull
  public final AutoColumnLinearLayout mainBottomBanner;

  @NonNull
  public final FrameLayout mainUnLoginBanner;

  @NonNull
  public final FrameLayout noticeBottomBanner;

  @NonNull
  public final TabLayout tabFooter;

  private MainUiBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomViewPager contentViewPager, @NonNull AutoColumnLinearLayout mainBottomBanner,
      @NonNull FrameLayout mainUnLoginBanner, @NonNull FrameLayout noticeBottomBanner,
      @NonNull TabLayout tabFooter) {
    this.rootView = rootView;
    this.contentViewPager = contentViewPager;
    this.mainBottomBanner = mainBottomBanner;
    this.mainUnLoginBanner = mainUnLoginBanner;
    this.noticeBottomBanner = noticeBottomBanner;
    this.tabFooter = tabFooter;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainUiBinding inflate(@NonNull LayoutInflater inflater) {
    // Because attachToParent is false, the null parent is never touched. The inflated root is
    // returned without being added to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainUiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false here and addView comes afterward, so the root passed to bind is always the
    // inflated layout, which bind casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.main_ui, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainUiBinding bind(@NonNull View rootView) {
    // The labelled block lets every failed lookup jump straight to the single throw below, while
    // id keeps the failing identifier.
    int id;
    missingId: {
      id = R.id.content_view_pager;
      CustomViewPager contentViewPager = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentViewPager == null) {
        break missingId;
      }

      id = R.id.main_bottom_banner;
      AutoColumnLinearLayout mainBottomBanner = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mainBottomBanner == null) {
        break missingId;
      }

      id = R.id.main_unLogin_banner;
      FrameLayout mainUnLoginBanner = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mainUnLoginBanner == null) {
        break missingId;
      }

      id = R.id.notice_bottom_banner;
      FrameLayout noticeBottomBanner = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (noticeBottomBanner == null) {
        break missingId;
      }

      id = R.id.tab_footer;
      TabLayout tabFooter = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tabFooter == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new MainUiBinding((ConstraintLayout) rootView, contentViewPager, mainBottomBanner,
          mainUnLoginBanner, noticeBottomBanner, tabFooter);
    }
    // Example: if tab_footer is missing, the four earlier lookups succeed and id is
    // R.id.tab_footer at the break. The message then names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
