/*
 * Binds the home page header, a ConstraintLayout with message and search icons, an unread badge, a
 * tab container with a TabLayout, a title, a top banner icon, an included welfare entry layout and
 * a RecyclerView. bind is the sole factory: it looks up nine child IDs in order, turns the welfare
 * view into an ActivityEntryBinding and passes everything to the private constructor. No inflate
 * method is offered, so callers supply a header view that is already inflated.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.UnreadTextView;
import com.netease.android.cloudpc.R;

public final class HomeHeaderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView messageIcon;

  @NonNull
  public final UnreadTextView messageUnread;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ImageView topBannerIcon;

  @NonNull
  public final ActivityEntryBinding welfareFragment;

  @NonNull
  public final RecyclerView welfareRecyclerView;

  private HomeHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView messageIcon,
      @NonNull UnreadTextView messageUnread, @NonNull ImageView searchIcon,
      @NonNull FrameLayout tabContainer, @NonNull TabLayout tabLayout, @NonNull TextView textView,
      @NonNull ImageView topBannerIcon, @NonNull ActivityEntryBinding welfareFragment,
      @NonNull RecyclerView welfareRecyclerView) {
    this.rootView = rootView;
    this.messageIcon = messageIcon;
    this.messageUnread = messageUnread;
    this.searchIcon = searchIcon;
    this.tabLayout = tabLayout;
    this.topBannerIcon = topBannerIcon;
    this.welfareFragment = welfareFragment;
    this.welfareRecyclerView = welfareRecyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before searching, so a break leaves the failing ID in id. For a header
    // missing only search_iv, the message names search_iv and the remaining six lookups are
    // skipped.
    missingId: {
      id = R.ViewIds.message_iv;
      ImageView messageIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (messageIcon == null) {
        break missingId;
      }

      id = R.ViewIds.message_unread;
      UnreadTextView messageUnread = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (messageUnread == null) {
        break missingId;
      }

      id = R.ViewIds.search_iv;
      ImageView searchIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.ViewIds.tab_container;
      FrameLayout tabContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.ViewIds.tab_layout;
      TabLayout tabLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // This ID comes from the com.netease.nis.captcha R class rather than the app's R.ViewIds, so
      // the layout's title view must carry that exact ID.
      id = com.netease.nis.captcha.R.id.title;
      TextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.ViewIds.top_banner_iv;
      ImageView topBannerIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (topBannerIcon == null) {
        break missingId;
      }

      id = R.ViewIds.welfare_fragment_activity;
      View welfareFragment = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (welfareFragment == null) {
        break missingId;
      }
      // The welfare view is bound by ActivityEntryBinding before the recycler lookup, so anything
      // that call throws surfaces ahead of a missing welfare_recycler_view.
      ActivityEntryBinding binding_welfareFragment = ActivityEntryBinding.bind(welfareFragment);

      id = R.ViewIds.welfare_recycler_view;
      RecyclerView welfareRecyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (welfareRecyclerView == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, or ClassCastException is thrown.
      return new HomeHeaderBinding((ConstraintLayout) rootView, messageIcon, messageUnread,
          searchIcon, tabContainer, tabLayout, title, topBannerIcon, binding_welfareFragment,
          welfareRecyclerView);
    }
    // Converts the failing int ID into a resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
