/*
 * Binds the switch form layout by checking eleven child IDs in order, the first of which is a
 * nested panel bound through ListPanelBinding. It fails with the resource name of the first ID
 * that is missing. The exposed field names differ from the IDs the views are found under, so the
 * constructor maps each looked-up view onto its field.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import app.common.ListPanelBinding;
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class SwitchFormBinding {

  private final ConstraintLayout rootView;

  public final ListPanelBinding panel;

  public final ImageView changePhone;

  public final Group passwordLoginLayout;

  public final TextView phoneText;

  public final SwitchButton loginButton;

  public final TextView loginHelp;

  public final TextView passwordLogin;

  public final SwitchButton resendButton;

  public final EditText smsInput;

  private SwitchFormBinding(
      ConstraintLayout rootView,
      ListPanelBinding panel,
      ImageView logoImage,
      Group optionGroup,
      TextView titleText,
      SwitchButton autoLoginSwitch,
      TextView linkText,
      RoundCornerLinearLayout autoLoginLayout,
      TextView codeText,
      SwitchButton rememberSwitch,
      RoundCornerLinearLayout rememberLayout,
      EditText inputEdit) {
    this.rootView = rootView;
    this.panel = panel;
    // changePhone holds the ImageView found under IdRes.logoImage.
    this.changePhone = logoImage;
    // passwordLoginLayout holds the Group found under IdRes.optionGroup.
    this.passwordLoginLayout = optionGroup;
    // phoneText is the view found under IdRes.switchTitleText.
    this.phoneText = titleText;
    // loginButton is the SwitchButton found under IdRes.autoLoginSwitch, and resendButton below is
    // the one found under IdRes.rememberSwitch.
    this.loginButton = autoLoginSwitch;
    // loginHelp comes from IdRes.labelText and passwordLogin from IdRes.codeText.
    this.loginHelp = linkText;
    this.passwordLogin = codeText;
    this.resendButton = rememberSwitch;
    // smsInput is the EditText found under IdRes.switchInputEdit.
    this.smsInput = inputEdit;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SwitchFormBinding bind(View rootView) {
    int id;
    missingId: {
      id = IdRes.header;
      View panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }
      // The panel is bound as soon as it is found, so an exception from ListPanelBinding.bind
      // escapes before any of the later IDs are checked.
      ListPanelBinding panelBinding = ListPanelBinding.bind(panel);

      id = IdRes.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = IdRes.optionGroup;
      Group optionGroup = ViewBindings.findChildViewById(rootView, id);
      if (optionGroup == null) {
        break missingId;
      }

      id = IdRes.switchTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = IdRes.autoLoginSwitch;
      SwitchButton autoLoginSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoLoginSwitch == null) {
        break missingId;
      }

      // IdRes.labelText is also used by LoginFormBinding. Each bind searches only under its own
      // root, so the two lookups do not clash.
      id = IdRes.labelText;
      TextView linkText = ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      id = IdRes.autoLoginLayout;
      RoundCornerLinearLayout autoLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoLoginLayout == null) {
        break missingId;
      }

      id = IdRes.codeText;
      TextView codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
        break missingId;
      }

      id = IdRes.rememberSwitch;
      SwitchButton rememberSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rememberSwitch == null) {
        break missingId;
      }

      id = IdRes.rememberLayout;
      RoundCornerLinearLayout rememberLayout = ViewBindings.findChildViewById(rootView, id);
      if (rememberLayout == null) {
        break missingId;
      }

      id = IdRes.switchInputEdit;
      EditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }

      return new SwitchFormBinding(
          (ConstraintLayout) rootView,
          panelBinding,
          logoImage,
          optionGroup,
          titleText,
          autoLoginSwitch,
          linkText,
          autoLoginLayout,
          codeText,
          rememberSwitch,
          rememberLayout,
          inputEdit);
    }
    // This line is reached only through a break, so id names the first of the eleven lookups that
    // came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SwitchFormBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the form root that bind casts. Setting
    // attachToParent adds that root to parent afterwards, which needs a non-null parent.
    View root = inflater.inflate(LayoutRes.layoutSwitchForm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
