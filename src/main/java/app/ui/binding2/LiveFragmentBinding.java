/*
 * Binds a screen layout rooted at a ConstraintLayout with a create button, an included activity
 * entry, a tab layout, message controls, a search icon and a view pager. There is no inflate
 * method, so the caller inflates the layout and passes its root to bind. bind resolves seven child
 * ids in alphabetical order. The included child is wrapped in an ActivityEntryBinding, and the
 * first missing id aborts binding with a NullPointerException naming that resource.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.commonui.view.UnreadTextView;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class LiveFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundCornerImageView liveCreateBtn;

  /**
   * Binding for the included activity entry layout; its own fields give the children inside it.
   */
  @NonNull
  public final ActivityEntryBinding liveFragmentActivity;

  @NonNull
  public final TabLayout liveTab;

  @NonNull
  public final ImageView messageIv;

  @NonNull
  public final UnreadTextView messageUnread;

  @NonNull
  public final ImageView searchIv;

  @NonNull
  public final CustomViewPager viewPager;

  private LiveFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundCornerImageView liveCreateBtn,
      @NonNull ActivityEntryBinding liveFragmentActivity, @NonNull TabLayout liveTab,
      @NonNull ImageView messageIv, @NonNull UnreadTextView messageUnread,
      @NonNull ImageView searchIv, @NonNull CustomViewPager viewPager) {
    this.rootView = rootView;
    this.liveCreateBtn = liveCreateBtn;
    this.liveFragmentActivity = liveFragmentActivity;
    this.liveTab = liveTab;
    this.messageIv = messageIv;
    this.messageUnread = messageUnread;
    this.searchIv = searchIv;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Each break leaves id at the lookup that failed and skips the return. For example, a layout
    // lacking live_tab passes the first two lookups and stops with id equal to R.id.live_tab.
    missingId: {
      id = R.id.live_create_btn;
      RoundCornerImageView liveCreateBtn = ViewBindings.findChildViewById(rootView, id);
      if (liveCreateBtn == null) {
        break missingId;
      }

      id = R.id.live_fragment_activity;
      // Fetched as a plain View because it is an included layout's root. It is wrapped before the
      // next lookup runs, so the nested bind happens even if a later id then turns out to be
      // missing.
      View liveFragmentActivity = ViewBindings.findChildViewById(rootView, id);
      if (liveFragmentActivity == null) {
        break missingId;
      }
      ActivityEntryBinding bindingLiveFragmentActivity = ActivityEntryBinding.bind(liveFragmentActivity);

      id = R.id.live_tab;
      TabLayout liveTab = ViewBindings.findChildViewById(rootView, id);
      if (liveTab == null) {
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

      id = R.id.search_iv;
      ImageView searchIv = ViewBindings.findChildViewById(rootView, id);
      if (searchIv == null) {
        break missingId;
      }

      id = R.id.view_pager;
      CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. Any other root type throws ClassCastException
      // here, after all seven children were found.
      return new LiveFragmentBinding((ConstraintLayout) rootView, liveCreateBtn,
          bindingLiveFragmentActivity, liveTab, messageIv, messageUnread, searchIv, viewPager);
    }
    // The message carries the full package:type/entry name of the first absent id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
