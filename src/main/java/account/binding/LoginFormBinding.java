/*
 * Binds the login form layout and exposes its controls as public fields, including a nested panel
 * bound through ListPanelBinding. inflate creates the view and hands it to bind. bind checks
 * fourteen child IDs in a fixed order and throws on the first one that is missing. Some views are
 * stored under field names that differ from their IDs, so footerText and inputText are the names
 * callers use for them.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import app.common.ListPanelBinding;
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;
import com.netease.android.cloudgame.plugin.account.view.ThirdPartyLoginView;

public final class LoginFormBinding {

  private final ConstraintLayout rootView;

  public final ImageView backImage;

  public final ListPanelBinding panel;

  public final TextView titleText;

  public final Group optionGroup;

  public final SwitchImageView switchImage;

  public final AppCompatSpinner regionSpinner;

  public final TextView hintText;

  public final TextView footerText;

  public final EditText inputText;

  public final TextView forgetText;

  public final SwitchButton agreeSwitch;

  public final ThirdPartyLoginView thirdPartyView;

  private LoginFormBinding(
      ConstraintLayout rootView,
      ImageView backImage,
      ListPanelBinding panel,
      TextView titleText,
      Group optionGroup,
      SwitchImageView switchImage,
      AppCompatSpinner regionSpinner,
      TextView hintText,
      TextView labelText,
      RoundCornerLinearLayout inputLayout,
      EditText inputEdit,
      TextView forgetText,
      SwitchButton agreeSwitch,
      ThirdPartyLoginView thirdPartyView,
      Barrier barrier) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.panel = panel;
    this.titleText = titleText;
    this.optionGroup = optionGroup;
    this.switchImage = switchImage;
    this.regionSpinner = regionSpinner;
    this.hintText = hintText;
    // footerText holds the view found under IdRes.labelText.
    this.footerText = labelText;
    // inputText holds the EditText found under IdRes.loginInputEdit.
    this.inputText = inputEdit;
    this.forgetText = forgetText;
    this.agreeSwitch = agreeSwitch;
    this.thirdPartyView = thirdPartyView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups go through ViewBindings.findChildViewById, which searches the views under rootView and
   * returns null when none has the ID. A null result breaks out of the labelled block.
   */
  public static LoginFormBinding bind(View rootView) {
    int id;
    missingId: {
      id = IdRes.backImage;
      // Each typed local forces a cast, so a view of another type under an ID throws
      // ClassCastException rather than breaking out.
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      // The header is found as a plain View and then handed to ListPanelBinding.bind, which binds
      // the nested panel's own children. A missing header breaks out here, before that call is
      // made.
      id = IdRes.header;
      View panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }
      // Any exception thrown by ListPanelBinding.bind is not caught here and escapes bind
      // directly.
      ListPanelBinding panelBinding = ListPanelBinding.bind(panel);

      id = IdRes.loginTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = IdRes.optionGroup;
      Group optionGroup = ViewBindings.findChildViewById(rootView, id);
      if (optionGroup == null) {
        break missingId;
      }

      id = IdRes.switchImage;
      SwitchImageView switchImage = ViewBindings.findChildViewById(rootView, id);
      if (switchImage == null) {
        break missingId;
      }

      id = IdRes.regionSpinner;
      AppCompatSpinner regionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (regionSpinner == null) {
        break missingId;
      }

      id = IdRes.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = IdRes.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = IdRes.inputLayout;
      RoundCornerLinearLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = IdRes.loginInputEdit;
      EditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }

      id = IdRes.forgetText;
      TextView forgetText = ViewBindings.findChildViewById(rootView, id);
      if (forgetText == null) {
        break missingId;
      }

      id = IdRes.agreeSwitch;
      SwitchButton agreeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (agreeSwitch == null) {
        break missingId;
      }

      id = IdRes.thirdPartyView;
      ThirdPartyLoginView thirdPartyView = ViewBindings.findChildViewById(rootView, id);
      if (thirdPartyView == null) {
        break missingId;
      }

      id = IdRes.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      return new LoginFormBinding(
          (ConstraintLayout) rootView,
          backImage,
          panelBinding,
          titleText,
          optionGroup,
          switchImage,
          regionSpinner,
          hintText,
          labelText,
          inputLayout,
          inputEdit,
          forgetText,
          agreeSwitch,
          thirdPartyView,
          barrier);
    }
    // This line is reached only through a break, so id is the first ID in the order above that was
    // not found. For example, a missing back image is reported even if later views are also
    // absent. getResourceName turns the ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static LoginFormBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the form's own root. When attachToParent is true,
    // the root is added to parent afterwards, which requires a non-null parent.
    View root = inflater.inflate(LayoutRes.layoutLoginForm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
