/*
 * Binds a user profile header under a ConstraintLayout root. It holds an avatar, nickname, phone
 * number text, level view, a flow layout for medals, several flag images, an edit icon, and five
 * count blocks, each wrapped by CountInfoBinding. bind resolves seventeen child ids in a fixed
 * order, calling CountInfoBinding.bind right after each count block is found. The binding is
 * constructed only when every lookup succeeds. There is no inflate, so the caller supplies an
 * already inflated root.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.FlowLayout;
import com.netease.android.cloudgame.plugin.account.view.UserLevelView;
import com.netease.android.cloudgame.view.AvatarView;
import com.netease.android.cloudgame.view.NicknameTextView;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class UserInfoBinding {
  private final ConstraintLayout rootView;

  public final AvatarView avatar;

  /**
   * Each count block binding exposes its own title, count and dot views, resolved inside that
   * block's view rather than under this root.
   */
  public final CountInfoBinding broadcastCount;

  public final ImageView editIcon;

  public final CountInfoBinding fansCount;

  public final CountInfoBinding followCount;

  public final CountInfoBinding groupCount;

  public final CountInfoBinding growthCount;

  public final FlowLayout medalContainer;

  public final NicknameTextView nickname;

  public final ImageView pcPayUserFlag;

  public final TextView phoneNumber;

  public final ImageView potentialFlag;

  public final ImageView roomPrivilegeHistory;

  public final ImageView ultimateVipFlag;

  public final UserLevelView userLevel;

  public final ImageView vipFlag;

  private UserInfoBinding(ConstraintLayout rootView, AvatarView avatar,
      CountInfoBinding broadcastCount, LinearLayout countInfoContainer, ImageView editIcon,
      CountInfoBinding fansCount, CountInfoBinding followCount, CountInfoBinding groupCount,
      CountInfoBinding growthCount, FlowLayout medalContainer, NicknameTextView nickname,
      ImageView pcPayUserFlag, TextView phoneNumber, ImageView potentialFlag,
      ImageView roomPrivilegeHistory, ImageView ultimateVipFlag, UserLevelView userLevel,
      ImageView vipFlag) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.broadcastCount = broadcastCount;
    this.editIcon = editIcon;
    this.fansCount = fansCount;
    this.followCount = followCount;
    this.groupCount = groupCount;
    this.growthCount = growthCount;
    this.medalContainer = medalContainer;
    this.nickname = nickname;
    this.pcPayUserFlag = pcPayUserFlag;
    this.phoneNumber = phoneNumber;
    this.potentialFlag = potentialFlag;
    this.roomPrivilegeHistory = roomPrivilegeHistory;
    this.ultimateVipFlag = ultimateVipFlag;
    this.userLevel = userLevel;
    this.vipFlag = vipFlag;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Requires rootView to be a ConstraintLayout that contains every listed id. Lookups stop at the
   * first null, so at most one missing id is reported per call.
   */
  public static UserInfoBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.ViewIds.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.ViewIds.broadcast_count;
      View broadcastCount = ViewBindings.findChildViewById(rootView, id);
      if (broadcastCount == null) {
        break missingId;
      }
      // A missing child inside this nested bind throws from CountInfoBinding with the inner id.
      // For example, a broadcast block lacking count_tv reports count_tv, not broadcast_count, and
      // the remaining ids here are never checked.
      CountInfoBinding binding_broadcastCount = CountInfoBinding.bind(broadcastCount);

      // count_info_container must exist for bind to succeed. Because it is checked after
      // broadcast_count, a missing container is reported only when the broadcast block and its
      // three children are found.
      id = R.ViewIds.count_info_container;
      LinearLayout countInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (countInfoContainer == null) {
        break missingId;
      }

      // The field editIcon comes from the id edit_iv. The id names in these lookups, not the field
      // names, are what appear in the exception message.
      id = R.ViewIds.edit_iv;
      ImageView editIcon = ViewBindings.findChildViewById(rootView, id);
      if (editIcon == null) {
        break missingId;
      }

      id = R.ViewIds.fans_count;
      View fansCount = ViewBindings.findChildViewById(rootView, id);
      if (fansCount == null) {
        break missingId;
      }
      CountInfoBinding binding_fansCount = CountInfoBinding.bind(fansCount);

      id = R.ViewIds.follow_count;
      View followCount = ViewBindings.findChildViewById(rootView, id);
      if (followCount == null) {
        break missingId;
      }
      CountInfoBinding binding_followCount = CountInfoBinding.bind(followCount);

      id = R.ViewIds.group_count;
      View groupCount = ViewBindings.findChildViewById(rootView, id);
      if (groupCount == null) {
        break missingId;
      }
      CountInfoBinding binding_groupCount = CountInfoBinding.bind(groupCount);

      id = R.ViewIds.growth_count;
      View growthCount = ViewBindings.findChildViewById(rootView, id);
      if (growthCount == null) {
        break missingId;
      }
      CountInfoBinding binding_growthCount = CountInfoBinding.bind(growthCount);

      id = R.ViewIds.medal_container;
      FlowLayout medalContainer = ViewBindings.findChildViewById(rootView, id);
      if (medalContainer == null) {
        break missingId;
      }

      id = R.ViewIds.nickname;
      NicknameTextView nickname = ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
        break missingId;
      }

      // The flag images only need to exist; their order here decides which one is named when
      // several are missing. For example, with both potential_flag and vip_flag absent, the
      // message names potential_flag.
      id = R.ViewIds.pc_pay_user_flag;
      ImageView pcPayUserFlag = ViewBindings.findChildViewById(rootView, id);
      if (pcPayUserFlag == null) {
        break missingId;
      }

      id = R.ViewIds.phone_number;
      TextView phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.ViewIds.potential_flag;
      ImageView potentialFlag = ViewBindings.findChildViewById(rootView, id);
      if (potentialFlag == null) {
        break missingId;
      }

      id = R.ViewIds.room_privilege_history;
      ImageView roomPrivilegeHistory = ViewBindings.findChildViewById(rootView, id);
      if (roomPrivilegeHistory == null) {
        break missingId;
      }

      id = R.ViewIds.ultimate_vip_flag;
      ImageView ultimateVipFlag = ViewBindings.findChildViewById(rootView, id);
      if (ultimateVipFlag == null) {
        break missingId;
      }

      id = R.ViewIds.user_level;
      UserLevelView userLevel = ViewBindings.findChildViewById(rootView, id);
      if (userLevel == null) {
        break missingId;
      }

      id = R.ViewIds.vip_flag;
      ImageView vipFlag = ViewBindings.findChildViewById(rootView, id);
      if (vipFlag == null) {
        break missingId;
      }

      // Eighteen arguments in constructor order, several sharing a type: five CountInfoBinding and
      // six ImageView. A swap between two same-typed arguments would compile and bind the wrong
      // view to a field.
      return new UserInfoBinding((ConstraintLayout) rootView, avatar, binding_broadcastCount,
          countInfoContainer, editIcon, binding_fansCount, binding_followCount, binding_groupCount,
          binding_growthCount, medalContainer, nickname, pcPayUserFlag, phoneNumber, potentialFlag,
          roomPrivilegeHistory, ultimateVipFlag, userLevel, vipFlag);
    }
    // Reached through any of the seventeen breaks. Because CountInfoBinding.bind throws on its
    // own, a missing child inside a count block never reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
