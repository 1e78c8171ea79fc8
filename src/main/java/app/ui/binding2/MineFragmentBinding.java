/*
 * Binds a screen layout rooted at a ConstraintLayout that holds a NestedScrollView, message
 * controls, a text view, a banner view, a message entry frame, eight ViewStub placeholders and two
 * included layouts. The caller inflates the layout and passes its root to bind. bind looks up
 * seventeen child ids in alphabetical order and wraps the two included roots in
 * ActivityEntryBinding and SettingsBinding. It constructs the binding only when every id resolves
 * and throws a NullPointerException naming the first one that does not.
 */
package app.ui.binding2;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.netease.android.cloudgame.commonui.view.CompatTextView;
import com.netease.android.cloudgame.commonui.view.FlexibleRoundCornerFrameLayout;
import com.netease.android.cloudgame.commonui.view.UnreadTextView;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class MineFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UnreadTextView messageUnread;

  @NonNull
  public final CompatTextView mineBeianInfo;

  /**
   * This and the other ViewStub fields keep the stub itself. After ViewStub.inflate, the stub has
   * been replaced in its parent, so use the view that call returns to reach the inflated content.
   */
  @NonNull
  public final ViewStub mineBottomLoginEntry;

  /**
   * Binding for the included activity entry layout; its children are read through this object.
   */
  @NonNull
  public final ActivityEntryBinding mineFragmentActivity;

  /**
   * Typed only as View, so any subclass behaviour needs a cast by the caller.
   */
  @NonNull
  public final View mineTopBanner;

  @NonNull
  public final ViewStub mineTopLoginFreeTime;

  @NonNull
  public final ViewStub mineTopLoginProfile;

  @NonNull
  public final ViewStub mineTopLogoutProfile;

  @NonNull
  public final ViewStub mineUiBannerContainer;

  @NonNull
  public final FlexibleRoundCornerFrameLayout mineUiMsgEntry;

  @NonNull
  public final ViewStub mineUiPayContainer;

  @NonNull
  public final ViewStub mineUiPlayHistory;

  @NonNull
  public final NestedScrollView mineUiScroll;

  /**
   * Binding for the included settings layout; its rows and controls are read through this object.
   */
  @NonNull
  public final SettingsBinding mineUiSetting;

  private MineFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomPlaceHolder, @NonNull ImageView messageIv,
      @NonNull UnreadTextView messageUnread, @NonNull CompatTextView mineBeianInfo,
      @NonNull ViewStub mineBottomLoginEntry, @NonNull ActivityEntryBinding mineFragmentActivity,
      @NonNull View mineTopBanner, @NonNull ViewStub mineTopLoginFreeTime,
      @NonNull ViewStub mineTopLoginProfile, @NonNull ViewStub mineTopLogoutProfile,
      @NonNull ViewStub adContainer, @NonNull ViewStub mineUiBannerContainer,
      @NonNull FlexibleRoundCornerFrameLayout mineUiMsgEntry,
      @NonNull ViewStub mineUiPayContainer, @NonNull ViewStub mineUiPlayHistory,
      @NonNull NestedScrollView mineUiScroll, @NonNull SettingsBinding mineUiSetting) {
    this.rootView = rootView;
    this.messageUnread = messageUnread;
    this.mineBeianInfo = mineBeianInfo;
    this.mineBottomLoginEntry = mineBottomLoginEntry;
    this.mineFragmentActivity = mineFragmentActivity;
    this.mineTopBanner = mineTopBanner;
    this.mineTopLoginFreeTime = mineTopLoginFreeTime;
    this.mineTopLoginProfile = mineTopLoginProfile;
    this.mineTopLogoutProfile = mineTopLogoutProfile;
    this.mineUiBannerContainer = mineUiBannerContainer;
    this.mineUiMsgEntry = mineUiMsgEntry;
    this.mineUiPayContainer = mineUiPayContainer;
    this.mineUiPlayHistory = mineUiPlayHistory;
    this.mineUiScroll = mineUiScroll;
    this.mineUiSetting = mineUiSetting;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MineFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // For example, if only mine_ui_setting is absent, the sixteen earlier lookups succeed, no
    // SettingsBinding is created, and the exception names mine_ui_setting.
    missingId: {
      id = R.id.bottom_place_holder;
      View bottomPlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (bottomPlaceHolder == null) {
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

      id = R.id.mine_beian_info;
      CompatTextView mineBeianInfo = ViewBindings.findChildViewById(rootView, id);
      if (mineBeianInfo == null) {
        break missingId;
      }

      id = R.id.mine_bottom_login_entry;
      ViewStub mineBottomLoginEntry = ViewBindings.findChildViewById(rootView, id);
      if (mineBottomLoginEntry == null) {
        break missingId;
      }

      id = R.id.mine_fragment_activity;
      View mineFragmentActivity = ViewBindings.findChildViewById(rootView, id);
      if (mineFragmentActivity == null) {
        break missingId;
      }
      // The nested binding is built before the later ids are checked, so its bind runs even when a
      // subsequent lookup fails and this binding is never returned.
      ActivityEntryBinding bindingMineFragmentActivity = ActivityEntryBinding.bind(mineFragmentActivity);

      id = R.id.mine_top_banner;
      View mineTopBanner = ViewBindings.findChildViewById(rootView, id);
      if (mineTopBanner == null) {
        break missingId;
      }

      id = R.id.mine_top_login_free_time;
      // bind expects the stubs to still be in place. After a stub is inflated it is no longer in
      // the hierarchy, so binding the same root again finds its id only if the inflated view
      // carries that id.
      ViewStub mineTopLoginFreeTime = ViewBindings.findChildViewById(rootView, id);
      if (mineTopLoginFreeTime == null) {
        break missingId;
      }

      id = R.id.mine_top_login_profile;
      ViewStub mineTopLoginProfile = ViewBindings.findChildViewById(rootView, id);
      if (mineTopLoginProfile == null) {
        break missingId;
      }

      id = R.id.mine_top_logout_profile;
      ViewStub mineTopLogoutProfile = ViewBindings.findChildViewById(rootView, id);
      if (mineTopLogoutProfile == null) {
        break missingId;
      }

      id = R.id.mine_ui_ad_container;
      ViewStub adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.mine_ui_banner_container;
      ViewStub mineUiBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (mineUiBannerContainer == null) {
        break missingId;
      }

      id = R.id.mine_ui_msg_entry;
      FlexibleRoundCornerFrameLayout mineUiMsgEntry = ViewBindings.findChildViewById(rootView, id);
      if (mineUiMsgEntry == null) {
        break missingId;
      }

      id = R.id.mine_ui_pay_container;
      ViewStub mineUiPayContainer = ViewBindings.findChildViewById(rootView, id);
      if (mineUiPayContainer == null) {
        break missingId;
      }

      id = R.id.mine_ui_play_history;
      ViewStub mineUiPlayHistory = ViewBindings.findChildViewById(rootView, id);
      if (mineUiPlayHistory == null) {
        break missingId;
      }

      id = R.id.mine_ui_scroll;
      NestedScrollView mineUiScroll = ViewBindings.findChildViewById(rootView, id);
      if (mineUiScroll == null) {
        break missingId;
      }

      id = R.id.mine_ui_setting;
      // Fetched as a plain View because it is an included layout's root. Wrapping it in
      // SettingsBinding is the last step before construction.
      View mineUiSetting = ViewBindings.findChildViewById(rootView, id);
      if (mineUiSetting == null) {
        break missingId;
      }
      SettingsBinding bindingMineUiSetting = SettingsBinding.bind(mineUiSetting);

      // The cast requires a ConstraintLayout root and runs only after all seventeen lookups
      // succeeded. Arguments follow the constructor's parameter order, which is not the order of
      // the public fields.
      return new MineFragmentBinding((ConstraintLayout) rootView, bottomPlaceHolder, messageIv,
          messageUnread, mineBeianInfo, mineBottomLoginEntry, bindingMineFragmentActivity,
          mineTopBanner, mineTopLoginFreeTime, mineTopLoginProfile, mineTopLogoutProfile,
          adContainer, mineUiBannerContainer, mineUiMsgEntry, mineUiPayContainer, mineUiPlayHistory,
          mineUiScroll, bindingMineUiSetting);
    }
    // The message carries the full package:type/entry name of the first id whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
