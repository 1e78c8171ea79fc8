/*
 * Binds the live game room screen under a ConstraintLayout root. The root holds a view pager with
 * its point view and wrapper, chat message and ChatRoomInOutView views, host info with avatar and
 * nickname, a user grid, vote info, a VIP enter view, a nested chat bar footer, a count text, an
 * action button and bottom containers. inflate builds live_game_room, optionally adds it to a
 * parent, and hands the root to bind. bind looks up each child in a fixed order, binds the footer
 * through LiveGameChatBarBinding, and throws a NullPointerException naming the first ID it cannot
 * find.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.CGPagerPointView;
import com.netease.android.cloudgame.commonui.view.CGViewPagerWrapper;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;
import com.netease.android.cloudgame.plugin.livechat.view.ChatRoomInOutView;
import com.netease.android.cloudgame.plugin.livechat.view.ChatRoomMsgView;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveRoomVipEnterView;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveUserGridView;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveVoteInfoView;

import androidx.viewbinding.ViewBindings;

public final class LiveGameRoomBinding {

  private final ConstraintLayout rootView;

  public final CustomViewPager pager;
  public final CGPagerPointView pointView;
  public final CGViewPagerWrapper pagerWrapper;
  public final TextView titleView;
  public final ChatRoomMsgView msgView;
  public final ChatRoomInOutView inOutView;
  public final LinearLayout infoLayout;
  public final RoundCornerImageView avatarView;
  public final TextView nicknameView;
  public final LiveUserGridView userGridView;
  public final LiveVoteInfoView voteInfoView;
  public final LiveRoomVipEnterView vipEnterView;
  /**
   * Binding for the room_footer subtree, created during bind from the view found under that ID
   * rather than the view itself.
   */
  public final LiveGameChatBarBinding footerBinding;
  public final TextView countView;
  public final Button actionButton;
  public final RoundCornerLinearLayout bottomLayout;

  private LiveGameRoomBinding(ConstraintLayout rootView, CustomViewPager pager,
                              CGPagerPointView pointView, CGViewPagerWrapper pagerWrapper,
                              TextView titleView, ChatRoomMsgView msgView,
                              ChatRoomInOutView inOutView, LinearLayout infoLayout,
                              RoundCornerImageView avatarView, TextView nicknameView,
                              LiveUserGridView userGridView, LiveVoteInfoView voteInfoView,
                              LiveRoomVipEnterView vipEnterView,
                              LiveGameChatBarBinding footerBinding, TextView countView,
                              Button actionButton, ConstraintLayout bottomLayoutPlaceholder,
                              RoundCornerLinearLayout bottomLayout, TextView debugView) {
    this.rootView = rootView;
    this.pager = pager;
    this.pointView = pointView;
    this.pagerWrapper = pagerWrapper;
    this.titleView = titleView;
    this.msgView = msgView;
    this.inOutView = inOutView;
    this.infoLayout = infoLayout;
    this.avatarView = avatarView;
    this.nicknameView = nicknameView;
    this.userGridView = userGridView;
    this.voteInfoView = voteInfoView;
    this.vipEnterView = vipEnterView;
    this.footerBinding = footerBinding;
    this.countView = countView;
    this.actionButton = actionButton;
    this.bottomLayout = bottomLayout;
  }

  public static LiveGameRoomBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so leaving this block by break reports the ID whose lookup
    // returned null. A layout lacking room_vote_info fails with that name, and the lookups after
    // it never run.
    missingId: {
      id = LiveGameResIds.room_pager;
      // The generic lookup infers each target type, so a view of the wrong class under one of
      // these IDs throws ClassCastException instead of reaching the missing-ID path.
      CustomViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = LiveGameResIds.room_pager_point;
      CGPagerPointView pointView = ViewBindings.findChildViewById(rootView, id);
      if (pointView == null) {
        break missingId;
      }

      id = LiveGameResIds.room_pager_wrapper;
      CGViewPagerWrapper pagerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (pagerWrapper == null) {
        break missingId;
      }

      id = LiveGameResIds.room_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = LiveGameResIds.room_chat_msg;
      ChatRoomMsgView msgView = ViewBindings.findChildViewById(rootView, id);
      if (msgView == null) {
        break missingId;
      }

      id = LiveGameResIds.room_chat_in_out;
      ChatRoomInOutView inOutView = ViewBindings.findChildViewById(rootView, id);
      if (inOutView == null) {
        break missingId;
      }

      id = LiveGameResIds.room_info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = LiveGameResIds.round_image;
      RoundCornerImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = LiveGameResIds.nickname;
      TextView nicknameView = ViewBindings.findChildViewById(rootView, id);
      if (nicknameView == null) {
        break missingId;
      }

      id = LiveGameResIds.room_user_grid;
      LiveUserGridView userGridView = ViewBindings.findChildViewById(rootView, id);
      if (userGridView == null) {
        break missingId;
      }

      id = LiveGameResIds.room_vote_info;
      LiveVoteInfoView voteInfoView = ViewBindings.findChildViewById(rootView, id);
      if (voteInfoView == null) {
        break missingId;
      }

      id = LiveGameResIds.room_vip_enter;
      LiveRoomVipEnterView vipEnterView = ViewBindings.findChildViewById(rootView, id);
      if (vipEnterView == null) {
        break missingId;
      }

      id = LiveGameResIds.room_footer;
      // The footer is found as a plain View and then bound as its own layout. A missing
      // room_footer is reported here, while any exception from LiveGameChatBarBinding.bind
      // propagates out of this method unchanged.
      View footerBindingView = ViewBindings.findChildViewById(rootView, id);
      if (footerBindingView == null) {
        break missingId;
      }
      LiveGameChatBarBinding footerBinding = LiveGameChatBarBinding.bind(footerBindingView);

      id = LiveGameResIds.count_text;
      TextView countView = ViewBindings.findChildViewById(rootView, id);
      if (countView == null) {
        break missingId;
      }

      id = LiveGameResIds.room_action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = LiveGameResIds.room_bottom_container;
      // The room_bottom_container and bottom_layout lookups both have to succeed; each is typed
      // separately, as a ConstraintLayout and a RoundCornerLinearLayout.
      ConstraintLayout bottomLayoutPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayoutPlaceholder == null) {
        break missingId;
      }

      id = LiveGameResIds.bottom_layout;
      RoundCornerLinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = LiveGameResIds.debug_text;
      TextView debugView = ViewBindings.findChildViewById(rootView, id);
      if (debugView == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a root of another type raises
      // ClassCastException only once all children, including the footer binding, have been found.
      return new LiveGameRoomBinding((ConstraintLayout) rootView, pager, pointView, pagerWrapper,
          titleView, msgView, inOutView, infoLayout, avatarView, nicknameView, userGridView,
          voteInfoView, vipEnterView, footerBinding, countView, actionButton,
          bottomLayoutPlaceholder, bottomLayout, debugView);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message identifies
    // the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * This overload inflates without a parent, so the root gets no parent-derived layout params and
   * is not attached anywhere.
   */
  public static LiveGameRoomBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LiveGameRoomBinding inflate(
      LayoutInflater inflater,
      ViewGroup parent,
      boolean attachToParent
  ) {
    // attachToRoot is false, so parent only supplies layout params; the root is added by hand when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(LiveGameLayouts.live_game_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
