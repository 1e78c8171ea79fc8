/*
 * Inflates or binds the party page of the live tab: a CoordinatorLayout with an AppBarLayout, a
 * banner included through BannerPagerBinding, a MultiTabView and a HorizontalScrollView. inflate
 * builds the views and calls bind. bind resolves four child IDs, delegates the banner to
 * BannerPagerBinding.bind and passes the results to the constructor.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.netease.android.cloudgame.commonui.view.MultiTabView;
import com.netease.android.cloudpc.R;

public final class LiveTabPartyBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BannerPagerBinding liveBannerWrapper;

  @NonNull
  public final MultiTabView liveRoomTab;

  @NonNull
  public final HorizontalScrollView liveTopGames;

  private LiveTabPartyBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BannerPagerBinding liveBannerWrapper, @NonNull AppBarLayout livePartyAppBar,
      @NonNull MultiTabView liveRoomTab, @NonNull HorizontalScrollView liveTopGames) {
    this.rootView = rootView;
    this.liveBannerWrapper = liveBannerWrapper;
    this.liveRoomTab = liveRoomTab;
    this.liveTopGames = liveTopGames;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveTabPartyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveTabPartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive layout params; the next step attaches the root and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.main_ui_live_tab_party, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveTabPartyBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order fixes which ID the error reports: live_banner_wrapper first, then
    // live_party_app_bar, live_room_tab and live_top_games. The first absent ID is left in id when
    // the block is exited.
    missingId: {
      id = R.ViewIds.live_banner_wrapper;
      View liveBannerWrapper = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (liveBannerWrapper == null) {
        break missingId;
      }
      // The nested bind runs immediately, so the banner's own required children are checked before
      // the app bar is looked up. The found view must be a CGViewPagerWrapper for that method's
      // cast to succeed.
      BannerPagerBinding binding_liveBannerWrapper = BannerPagerBinding.bind(liveBannerWrapper);

      id = R.ViewIds.live_party_app_bar;
      AppBarLayout livePartyAppBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (livePartyAppBar == null) {
        break missingId;
      }

      id = R.ViewIds.live_room_tab;
      MultiTabView liveRoomTab = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (liveRoomTab == null) {
        break missingId;
      }

      id = R.ViewIds.live_top_games;
      HorizontalScrollView liveTopGames = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (liveTopGames == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or the cast throws ClassCastException.
      return new LiveTabPartyBinding((CoordinatorLayout) rootView, binding_liveBannerWrapper,
          livePartyAppBar, liveRoomTab, liveTopGames);
    }
    // Turns the failing int ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
