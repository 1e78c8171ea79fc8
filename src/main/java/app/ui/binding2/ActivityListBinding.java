/*
 * Binds a list screen rooted in a ConstraintLayout to typed references: the nested activity entry,
 * the message and search icons, the unread badge, the recycler view and the state layout. bind
 * checks nine ids in a fixed order and stops at the first one that is absent. The activity entry
 * and the loading view are bound again through their own binding classes, so the ids inside them
 * must exist too. Any absent id ends in a NullPointerException carrying that id's resource name.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ProgressBarBinding;

import com.netease.android.cloudgame.commonui.view.StateLayout;
import com.netease.android.cloudgame.commonui.view.UnreadTextView;
import com.netease.android.cloudpc.R;

public final class ActivityListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ActivityEntryBinding activityEntry;

  @NonNull
  public final ImageView messageIcon;

  @NonNull
  public final UnreadTextView messageUnread;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final StateLayout stateLayout;

  /**
   * Private, so an instance exists only after every lookup in bind has succeeded.
   */
  private ActivityListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActivityEntryBinding activityEntry, @NonNull ImageView messageIuv,
      @NonNull UnreadTextView messageUnread, @NonNull RecyclerView recyclerView,
      @NonNull ImageView searchIv, @NonNull StateLayout stateLayout,
      @NonNull ProgressBarBinding stateLoadingView, @NonNull TextView title,
      @NonNull ImageView topBannerIv) {
    this.rootView = rootView;
    this.activityEntry = activityEntry;
    this.messageIcon = messageIuv;
    this.messageUnread = messageUnread;
    this.recyclerView = recyclerView;
    this.searchIcon = searchIv;
    this.stateLayout = stateLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListBinding bind(@NonNull View rootView) {
    // id is set just before each lookup, so when one fails the code after the block can report
    // exactly which view was absent.
    int id;
    missingId: {
      id = R.id.cloud_fragment_activity;
      View activityEntry = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (activityEntry == null) {
        break missingId;
      }
      // The nested bind can still throw after the outer lookup succeeds: it does so if this child
      // lacks its own icon or is not a DragFrameLayout.
      ActivityEntryBinding binding_activityEntry = ActivityEntryBinding.bind(activityEntry);

      id = R.id.message_iv;
      ImageView messageIuv = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (messageIuv == null) {
        break missingId;
      }

      id = R.id.message_unread;
      UnreadTextView messageUnread = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (messageUnread == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_iv;
      ImageView searchIv = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (searchIv == null) {
        break missingId;
      }

      id = R.id.state_layout;
      StateLayout stateLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.state_loading_view;
      View stateLoadingView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (stateLoadingView == null) {
        break missingId;
      }
      // ProgressBarBinding.bind applies its own required-view checks to the loading view before
      // this bind goes on.
      ProgressBarBinding binding_stateLoadingView = ProgressBarBinding.bind(stateLoadingView);

      // This id comes from the captcha library's R class rather than the app's, so the title is
      // matched by that library's identifier.
      id = com.netease.nis.captcha.R.id.title;
      TextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_banner_iv;
      ImageView topBannerIv = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (topBannerIv == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root throws ClassCastException
      // here, after all nine lookups have passed.
      return new ActivityListBinding((ConstraintLayout) rootView, binding_activityEntry,
          messageIuv, messageUnread, recyclerView, searchIv, stateLayout, binding_stateLoadingView,
          title, topBannerIv);
    }
    // Example: if recycler_view is absent, the first three lookups succeed and id equals
    // R.id.recycler_view at the break. The message then ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
