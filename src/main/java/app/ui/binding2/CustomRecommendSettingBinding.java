/*
 * Binds the custom-recommendation setting row, a ConstraintLayout that holds a description
 * TextView and an AnimSwitchButton among other required children. inflate creates the views from
 * the layout resource and delegates to bind. bind checks five child IDs in a fixed order and
 * builds the binding only if all of them are present. Callers change the row through settingDesc
 * and settingSwitchButton.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.AnimSwitchButton;
import com.netease.android.cloudpc.R;

public final class CustomRecommendSettingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView settingDesc;

  @NonNull
  public final AnimSwitchButton settingSwitchButton;

  private CustomRecommendSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomLine, @NonNull LinearLayout noneUse0, @NonNull TextView settingDesc,
      @NonNull AnimSwitchButton settingSwitchButton, @NonNull TextView settingTitle) {
    this.rootView = rootView;
    this.settingDesc = settingDesc;
    this.settingSwitchButton = settingSwitchButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomRecommendSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomRecommendSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive layout params; attachment happens on the next step, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.mine_custom_recommend_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomRecommendSettingBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run bottom_line, none_use_0, setting_desc, setting_switch_button, setting_title, and
    // id is set before each search so a break reports the first one missing. If setting_desc is
    // absent, for example, the exception names setting_desc and the last two IDs are never
    // checked.
    missingId: {
      id = R.ViewIds.bottom_line;
      View bottomLine = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.ViewIds.none_use_0;
      LinearLayout noneUse0 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (noneUse0 == null) {
        break missingId;
      }

      id = R.ViewIds.setting_desc;
      TextView settingDesc = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (settingDesc == null) {
        break missingId;
      }

      id = R.ViewIds.setting_switch_button;
      AnimSwitchButton settingSwitchButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (settingSwitchButton == null) {
        break missingId;
      }

      id = R.ViewIds.setting_title;
      TextView settingTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      // The ConstraintLayout cast throws ClassCastException for any other root type.
      return new CustomRecommendSettingBinding((ConstraintLayout) rootView, bottomLine, noneUse0,
          settingDesc, settingSwitchButton, settingTitle);
    }
    // getResourceName resolves the int ID into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
