/*
 * Wraps an already inflated card view and exposes its button, icon and label as typed fields. bind
 * looks each child up by ID in a fixed order and either returns a binding holding all three or
 * throws naming the first ID it could not find. There is no inflate here, so the card is bound
 * through the layouts that include it, such as SplitPanelBinding and TabPagerBinding.
 */
package account.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.plugin.account.IdRes;

public final class ActionCardBinding {

  private final ConstraintLayout rootView;

  public final Button actionButton;

  public final ImageView iconImage;

  public final TextView labelText;

  private ActionCardBinding(
      ConstraintLayout rootView, Button actionButton, ImageView iconImage, TextView labelText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.iconImage = iconImage;
    this.labelText = labelText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActionCardBinding bind(View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the ID that failed.
      id = IdRes.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = IdRes.actionIconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = IdRes.actionLabelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new ActionCardBinding(
          (ConstraintLayout) rootView, actionButton, iconImage, labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
