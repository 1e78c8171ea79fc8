/*
 * Binds the settings screen, a ScrollView root, to typed references: an icon, a version text, a
 * logout button, a LinearLayout group and sixteen setting rows, each row wrapped in a
 * SettingItemBinding. inflate builds the view tree from the settings_ui layout and passes it to
 * bind, and bind can also be called on a tree inflated elsewhere. bind resolves every required id
 * in a fixed order, hands each row's inner lookups to SettingItemBinding.bind and throws on the
 * first absent id, so a returned instance has every field set.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudpc.R;

public final class SettingsUiBinding {
  /**
   * The scroll container returned by getRoot; it is the same view that was passed to bind, cast to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Plain views are stored exactly as found; only the rows below get a wrapping binding.
   */
  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final LinearLayout officialQqGroup;

  /**
   * Each SettingItemBinding field is built by SettingItemBinding.bind, which receives the row view
   * found under the matching id as its root.
   */
  @NonNull
  public final SettingItemBinding parentControlMode;

  @NonNull
  public final SettingItemBinding settingAbout;

  @NonNull
  public final SettingItemBinding settingClearMiniGameCache;

  @NonNull
  public final SettingItemBinding settingContract;

  @NonNull
  public final SettingItemBinding settingCustomRecommend;

  @NonNull
  public final SettingItemBinding settingGamepad;

  @NonNull
  public final SettingItemBinding settingLogoutOther;

  @NonNull
  public final SettingItemBinding settingNotify;

  @NonNull
  public final SettingItemBinding settingPrivacy;

  @NonNull
  public final SettingItemBinding settingPrivacyCollected;

  @NonNull
  public final SettingItemBinding settingResetCloudMobile;

  @NonNull
  public final SettingItemBinding settingResetCloudPcDisk;

  @NonNull
  public final SettingItemBinding settingSdkPrivacy;

  @NonNull
  public final SettingItemBinding settingSwitchCloudPcMode;

  @NonNull
  public final SettingItemBinding settingTestUpgrade;

  @NonNull
  public final SettingItemBinding settingUpgrade;

  /**
   * Called only from bind, after every lookup has succeeded, so the non-null arguments come from
   * the checks in bind and not from any test in this constructor.
   */
  private SettingsUiBinding(@NonNull ScrollView rootView, @NonNull ImageView appIcon,
      @NonNull TextView appName, @NonNull TextView appVersion, @NonNull Button logoutButton,
      @NonNull LinearLayout officialQqGroup, @NonNull TextView officialSocialGroup,
      @NonNull SettingItemBinding parentControlMode, @NonNull SettingItemBinding settingAbout,
      @NonNull SettingItemBinding settingClearMiniGameCache,
      @NonNull SettingItemBinding settingContract,
      @NonNull SettingItemBinding settingCustomRecommend, @NonNull SettingItemBinding settingGamepad,
      @NonNull SettingItemBinding settingLogoutOther, @NonNull SettingItemBinding settingNotify,
      @NonNull SettingItemBinding settingPrivacy,
      @NonNull SettingItemBinding settingPrivacyCollected,
      @NonNull SettingItemBinding settingResetCloudMobile,
      @NonNull SettingItemBinding settingResetCloudPcDisk,
      @NonNull SettingItemBinding settingSdkPrivacy,
      @NonNull SettingItemBinding settingSwitchCloudPcMode,
      @NonNull SettingItemBinding settingTestUpgrade, @NonNull SettingItemBinding settingUpgrade) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appVersion = appVersion;
    this.logoutButton = logoutButton;
    this.officialQqGroup = officialQqGroup;
    this.parentControlMode = parentControlMode;
    this.settingAbout = settingAbout;
    this.settingClearMiniGameCache = settingClearMiniGameCache;
    this.settingContract = settingContract;
    this.settingCustomRecommend = settingCustomRecommend;
    this.settingGamepad = settingGamepad;
    this.settingLogoutOther = settingLogoutOther;
    this.settingNotify = settingNotify;
    this.settingPrivacy = settingPrivacy;
    this.settingPrivacyCollected = settingPrivacyCollected;
    this.settingResetCloudMobile = settingResetCloudMobile;
    this.settingResetCloudPcDisk = settingResetCloudPcDisk;
    this.settingSdkPrivacy = settingSdkPrivacy;
    this.settingSwitchCloudPcMode = settingSwitchCloudPcMode;
    this.settingTestUpgrade = settingTestUpgrade;
    this.settingUpgrade = settingUpgrade;
  }

  /**
   * Returns the ScrollView root, the same view bind was given, so a caller can add it to a window
   * or container.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent and
   * the caller must add getRoot to a container itself.
   */
  @NonNull
  public static SettingsUiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false here; attaching is done below with addView, so bind runs
    // on a tree that is already in the parent. The parent is still passed to the inflater so that
    // it supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.settings_ui, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a child is missing, this throws after the root has already been added to parent when
    // attachToParent is true.
    return bind(root);
  }

  @NonNull
  public static SettingsUiBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by resource name.
    int id;
    // Each step sets id before its lookup, so when break missingId leaves the block, id still
    // holds the first id that failed and the code after the block reports it. Lookups after that
    // one never run.
    missingId: {
      id = R.id.app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      // app_name and official_social_group are required: if either is absent, bind aborts just as
      // it does for any other view.
      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.logout_btn;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.official_qq_group;
      LinearLayout officialQqGroup = ViewBindings.findChildViewById(rootView, id);
      if (officialQqGroup == null) {
        break missingId;
      }

      id = R.id.official_social_group;
      TextView officialSocialGroup = ViewBindings.findChildViewById(rootView, id);
      if (officialSocialGroup == null) {
        break missingId;
      }

      id = R.id.parent_control_mode;
      // Rows are fetched as plain View and passed to SettingItemBinding.bind for their typed
      // lookups. Any exception from that call propagates out of this bind, since nothing here
      // catches it.
      View parentControlMode = ViewBindings.findChildViewById(rootView, id);
      if (parentControlMode == null) {
        break missingId;
      }
      SettingItemBinding binding_parentControlMode = SettingItemBinding.bind(parentControlMode);

      id = R.id.setting_about;
      View settingAbout = ViewBindings.findChildViewById(rootView, id);
      if (settingAbout == null) {
        break missingId;
      }
      SettingItemBinding binding_settingAbout = SettingItemBinding.bind(settingAbout);

      id = R.id.setting_clear_mini_game_cache;
      View settingClearMiniGameCache = ViewBindings.findChildViewById(rootView, id);
      if (settingClearMiniGameCache == null) {
        break missingId;
      }
      SettingItemBinding binding_settingClearMiniGameCache = SettingItemBinding.bind(settingClearMiniGameCache);

      id = R.id.setting_contract;
      View settingContract = ViewBindings.findChildViewById(rootView, id);
      if (settingContract == null) {
        break missingId;
      }
      SettingItemBinding binding_settingContract = SettingItemBinding.bind(settingContract);

      id = R.id.setting_custom_recommend;
      View settingCustomRecommend = ViewBindings.findChildViewById(rootView, id);
      if (settingCustomRecommend == null) {
        break missingId;
      }
      SettingItemBinding binding_settingCustomRecommend = SettingItemBinding.bind(settingCustomRecommend);

      id = R.id.setting_gamepad;
      View settingGamepad = ViewBindings.findChildViewById(rootView, id);
      if (settingGamepad == null) {
        break missingId;
      }
      SettingItemBinding binding_settingGamepad = SettingItemBinding.bind(settingGamepad);

      id = R.id.setting_logout_other;
      View settingLogoutOther = ViewBindings.findChildViewById(rootView, id);
      if (settingLogoutOther == null) {
        break missingId;
      }
      SettingItemBinding binding_settingLogoutOther = SettingItemBinding.bind(settingLogoutOther);

      id = R.id.setting_notify;
      View settingNotify = ViewBindings.findChildViewById(rootView, id);
      if (settingNotify == null) {
        break missingId;
      }
      SettingItemBinding binding_settingNotify = SettingItemBinding.bind(settingNotify);

      id = R.id.setting_privacy;
      View settingPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (settingPrivacy == null) {
        break missingId;
      }
      SettingItemBinding binding_settingPrivacy = SettingItemBinding.bind(settingPrivacy);

      id = R.id.setting_privacy_collected;
      View settingPrivacyCollected = ViewBindings.findChildViewById(rootView, id);
      if (settingPrivacyCollected == null) {
        break missingId;
      }
      SettingItemBinding binding_settingPrivacyCollected = SettingItemBinding.bind(settingPrivacyCollected);

      id = R.id.setting_reset_cloud_mobile;
      View settingResetCloudMobile = ViewBindings.findChildViewById(rootView, id);
      if (settingResetCloudMobile == null) {
        break missingId;
      }
      SettingItemBinding binding_settingResetCloudMobile = SettingItemBinding.bind(settingResetCloudMobile);

      id = R.id.setting_reset_cloud_pc_disk;
      View settingResetCloudPcDisk = ViewBindings.findChildViewById(rootView, id);
      if (settingResetCloudPcDisk == null) {
        break missingId;
      }
      SettingItemBinding binding_settingResetCloudPcDisk = SettingItemBinding.bind(settingResetCloudPcDisk);

      id = R.id.setting_sdk_privacy;
      View settingSdkPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (settingSdkPrivacy == null) {
        break missingId;
      }
      SettingItemBinding binding_settingSdkPrivacy = SettingItemBinding.bind(settingSdkPrivacy);

      id = R.id.setting_switch_cloud_pc_mode;
      View settingSwitchCloudPcMode = ViewBindings.findChildViewById(rootView, id);
      if (settingSwitchCloudPcMode == null) {
        break missingId;
      }
      SettingItemBinding binding_settingSwitchCloudPcMode = SettingItemBinding.bind(settingSwitchCloudPcMode);

      id = R.id.setting_test_upgrade;
      View settingTestUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (settingTestUpgrade == null) {
        break missingId;
      }
      SettingItemBinding binding_settingTestUpgrade = SettingItemBinding.bind(settingTestUpgrade);

      id = R.id.setting_upgrade;
      View settingUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (settingUpgrade == null) {
        break missingId;
      }
      SettingItemBinding binding_settingUpgrade = SettingItemBinding.bind(settingUpgrade);

      // The ScrollView cast throws ClassCastException when bind is given a root of another type,
      // even if every child lookup passed.
      return new SettingsUiBinding((ScrollView) rootView, appIcon, appName, appVersion, logoutButton,
          officialQqGroup, officialSocialGroup, binding_parentControlMode, binding_settingAbout,
          binding_settingClearMiniGameCache, binding_settingContract,
          binding_settingCustomRecommend, binding_settingGamepad, binding_settingLogoutOther,
          binding_settingNotify, binding_settingPrivacy, binding_settingPrivacyCollected,
          binding_settingResetCloudMobile, binding_settingResetCloudPcDisk,
          binding_settingSdkPrivacy, binding_settingSwitchCloudPcMode, binding_settingTestUpgrade,
          binding_settingUpgrade);
    }
    // getResourceName returns the full package:type/entry name of the id, and throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means the layout lacks a required view. If a layout is missing
    // several views, reordering the steps above changes which id gets named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
