/*
 * Binds a settings panel rooted in a RoundCornerLinearLayout: six setting rows, each wrapped in
 * its own SettingItemBinding, and a RecyclerView. bind walks the ids in a fixed order, wraps each
 * row as soon as it is found, and builds the binding only when all seven children exist. Four rows
 * and the RecyclerView are published as fields, but the dev and invite_friend rows must still be
 * present for bind to succeed.
 */
package app.ui.binding2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;
import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class SettingsBinding {
  private final RoundCornerLinearLayout rootView;

  public final SettingItemBinding downloadManage;

  public final SettingItemBinding exchange;

  public final SettingItemBinding helpAndFeedback;

  public final SettingItemBinding setting;

  public final RecyclerView settingRv;

  private SettingsBinding(RoundCornerLinearLayout rootView, SettingItemBinding dev,
      SettingItemBinding downloadManage, SettingItemBinding exchange,
      SettingItemBinding helpAndFeedback, SettingItemBinding inviteFriend, SettingItemBinding setting,
      RecyclerView settingRv) {
    this.rootView = rootView;
    this.downloadManage = downloadManage;
    this.exchange = exchange;
    this.helpAndFeedback = helpAndFeedback;
    this.setting = setting;
    this.settingRv = settingRv;
  }

  public RoundCornerLinearLayout getRoot() {
    return rootView;
  }

  public static SettingsBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.ViewIds.dev;
      View dev = ViewBindings.findChildViewById(rootView, id);
      if (dev == null) {
        break missingId;
      }
      // Each row is wrapped right after its lookup, so that row's SettingItemBinding.bind runs
      // before later ids are checked. For example, the dev row is wrapped before download_manage
      // is looked up.
      SettingItemBinding binding_dev = SettingItemBinding.bind(dev);

      id = R.ViewIds.download_manage;
      View downloadManage = ViewBindings.findChildViewById(rootView, id);
      if (downloadManage == null) {
        break missingId;
      }
      SettingItemBinding binding_downloadManage = SettingItemBinding.bind(downloadManage);

      id = R.ViewIds.exchange;
      View exchange = ViewBindings.findChildViewById(rootView, id);
      if (exchange == null) {
        break missingId;
      }
      SettingItemBinding binding_exchange = SettingItemBinding.bind(exchange);

      id = R.ViewIds.help_and_feedback;
      View helpAndFeedback = ViewBindings.findChildViewById(rootView, id);
      if (helpAndFeedback == null) {
        break missingId;
      }
      SettingItemBinding binding_helpAndFeedback = SettingItemBinding.bind(helpAndFeedback);

      id = R.ViewIds.invite_friend;
      View inviteFriend = ViewBindings.findChildViewById(rootView, id);
      if (inviteFriend == null) {
        break missingId;
      }
      SettingItemBinding binding_inviteFriend = SettingItemBinding.bind(inviteFriend);

      id = R.ViewIds.setting;
      View setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }
      SettingItemBinding binding_setting = SettingItemBinding.bind(setting);

      // setting_rv is the only plain view looked up here, and it is checked last. It is reported
      // as missing only when every row exists.
      id = R.ViewIds.setting_rv;
      RecyclerView settingRv = ViewBindings.findChildViewById(rootView, id);
      if (settingRv == null) {
        break missingId;
      }

      // Arguments follow the constructor order: dev first, then the rows alphabetically, ending
      // with inviteFriend and then setting. Swapping two SettingItemBinding arguments would still
      // compile.
      return new SettingsBinding((RoundCornerLinearLayout) rootView, binding_dev,
          binding_downloadManage, binding_exchange, binding_helpAndFeedback, binding_inviteFriend,
          binding_setting, settingRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
