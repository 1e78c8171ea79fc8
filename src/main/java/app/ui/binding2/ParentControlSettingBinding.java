/*
 * Inflates or binds the parent-control setting block, a LinearLayout with a title, a switch
 * button, a bottom_line view and an included settings row. inflate creates the views and calls
 * bind. bind looks up four IDs, wraps the included row with SettingItemBinding and builds the
 * binding that exposes the row and the switch.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.commonui.view.AnimSwitchButton;
import com.netease.android.cloudpc.R;

public final class ParentControlSettingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SettingItemBinding parentControlMore;

  @NonNull
  public final AnimSwitchButton settingSwitchButton;

  private ParentControlSettingBinding(@NonNull LinearLayout rootView, @NonNull View bottomLine,
      @NonNull SettingItemBinding parentControlMore,
      @NonNull AnimSwitchButton settingSwitchButton, @NonNull TextView settingTitle) {
    this.rootView = rootView;
    this.parentControlMore = parentControlMore;
    this.settingSwitchButton = settingSwitchButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentControlSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentControlSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. attachToParent true requires a non-null parent,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.mine_parent_control_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentControlSettingBinding bind(@NonNull View rootView) {
    int id;
    // IDs here are read from R.id, and each must match an ID in the inflated layout. If
    // parent_control_more_setting is missing, the message names it and the switch and title are
    // never checked.
    missingId: {
      id = R.id.bottom_line;
      View bottomLine = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.parent_control_more_setting;
      View parentControlMore = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (parentControlMore == null) {
        break missingId;
      }
      // SettingItemBinding.bind validates the included row before the switch and the title are
      // searched.
      SettingItemBinding binding_parentControlMore = SettingItemBinding.bind(parentControlMore);

      id = R.id.setting_switch_button;
      AnimSwitchButton settingSwitchButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (settingSwitchButton == null) {
        break missingId;
      }

      id = R.id.setting_title;
      TextView settingTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or ClassCastException is thrown.
      return new ParentControlSettingBinding((LinearLayout) rootView, bottomLine,
          binding_parentControlMore, settingSwitchButton, settingTitle);
    }
    // Resolves the failing int ID into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
