/*
 * Binds a screen layout rooted at a ConstraintLayout holding an app bar, search and message
 * controls, a tab container, a view pager, a top image and three ViewStub placeholders. There is
 * no inflate method, so the caller inflates the layout and passes its root to bind. bind resolves
 * thirteen child ids in alphabetical order and builds the binding only when all of them are
 * present. One child is an included layout, wrapped in a GamePendantListBinding so its inner views
 * are reached through that object.
 */
package app.ui.binding2;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.netease.android.cloudgame.commonui.view.CompatTextView;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.commonui.view.UnreadTextView;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class GameFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * This and the other ViewStub fields keep the stub itself. After ViewStub.inflate runs, the stub
   * has left the hierarchy, so take the inflated content from that call's return value rather than
   * from this field.
   */
  @NonNull
  public final ViewStub gameBannerWrapper;

  /**
   * Binding for the included layout rather than a raw view; read its children through this
   * object's own fields.
   */
  @NonNull
  public final GamePendantListBinding gameFragmentActivity;

  @NonNull
  public final ViewStub gameNoticeWrapper;

  @NonNull
  public final ViewStub gameTxtBannerWrapper;

  @NonNull
  public final ImageView hideSearchBtn;

  @NonNull
  public final ImageView messageIv;

  @NonNull
  public final UnreadTextView messageUnread;

  @NonNull
  public final CompatTextView searchTv;

  @NonNull
  public final FrameLayout tabContainer;

  @NonNull
  public final ImageView topBannerIv;

  @NonNull
  public final ConstraintLayout topContainer;

  @NonNull
  public final CustomViewPager viewPager;

  private GameFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ViewStub gameBannerWrapper,
      @NonNull GamePendantListBinding gameFragmentActivity, @NonNull ViewStub gameNoticeWrapper,
      @NonNull ViewStub gameTxtBannerWrapper, @NonNull ImageView hideSearchBtn,
      @NonNull ImageView messageIv, @NonNull UnreadTextView messageUnread,
      @NonNull CompatTextView searchTv, @NonNull FrameLayout tabContainer,
      @NonNull ImageView topBannerIv, @NonNull ConstraintLayout topContainer,
      @NonNull CustomViewPager viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.gameBannerWrapper = gameBannerWrapper;
    this.gameFragmentActivity = gameFragmentActivity;
    this.gameNoticeWrapper = gameNoticeWrapper;
    this.gameTxtBannerWrapper = gameTxtBannerWrapper;
    this.hideSearchBtn = hideSearchBtn;
    this.messageIv = messageIv;
    this.messageUnread = messageUnread;
    this.searchTv = searchTv;
    this.tabContainer = tabContainer;
    this.topBannerIv = topBannerIv;
    this.topContainer = topContainer;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // For example, if view_pager is the only absent child, all twelve earlier lookups succeed and
    // id still holds R.id.view_pager when the throw below runs.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.game_banner_wrapper;
      // bind expects the stubs to still be in the hierarchy. An inflated stub replaces itself in
      // its parent, so binding again afterwards finds its id only if the inflated view was given
      // that id.
      ViewStub gameBannerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (gameBannerWrapper == null) {
        break missingId;
      }

      id = R.id.game_fragment_activity;
      // Fetched as a plain View because it is the root of an included layout; it is wrapped in its
      // own binding just below.
      View gameFragmentActivity = ViewBindings.findChildViewById(rootView, id);
      if (gameFragmentActivity == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so anything it raises surfaces before a
      // missing later id would be reported.
      GamePendantListBinding bindingGameFragmentActivity = GamePendantListBinding.bind(gameFragmentActivity);

      id = R.id.game_notice_wrapper;
      ViewStub gameNoticeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (gameNoticeWrapper == null) {
        break missingId;
      }

      id = R.id.game_txt_banner_wrapper;
      ViewStub gameTxtBannerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (gameTxtBannerWrapper == null) {
        break missingId;
      }

      id = R.id.hide_search_btn;
      ImageView hideSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (hideSearchBtn == null) {
        break missingId;
      }

      id = R.id.message_iv;
      ImageView messageIv = ViewBindings.findChildViewById(rootView, id);
      if (messageIv == null) {
        break missingId;
      }

      id = R.id.message_unread;
      UnreadTextView messageUnread = ViewBindings.findChildViewById(rootView, id);
      if (messageUnread == null) {
        break missingId;
      }

      id = R.id.search_tv;
      CompatTextView searchTv = ViewBindings.findChildViewById(rootView, id);
      if (searchTv == null) {
        break missingId;
      }

      id = R.id.tab_container;
      FrameLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.top_banner_iv;
      ImageView topBannerIv = ViewBindings.findChildViewById(rootView, id);
      if (topBannerIv == null) {
        break missingId;
      }

      id = R.id.top_container;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.view_pager;
      CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Casting to ConstraintLayout requires the layout root to be that type. A different root
      // type throws ClassCastException here, only after all thirteen lookups succeeded. Arguments
      // follow the constructor's parameter order.
      return new GameFragmentBinding((ConstraintLayout) rootView, appBarLayout, gameBannerWrapper,
          bindingGameFragmentActivity, gameNoticeWrapper, gameTxtBannerWrapper, hideSearchBtn,
          messageIv, messageUnread, searchTv, tabContainer, topBannerIv, topContainer, viewPager);
    }
    // The message carries the full resource name of the first id whose lookup returned null, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
