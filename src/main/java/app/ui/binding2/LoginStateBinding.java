/*
 * Checks that a login state panel holds its login button, guide image, tip text and avatar image,
 * then wraps the ConstraintLayout root. Only the root is exposed, through getRoot. There is no
 * inflate, so the caller passes in an already inflated view.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudpc.R;

import androidx.viewbinding.ViewBindings;

public final class LoginStateBinding {
  private final ConstraintLayout rootView;

  private LoginStateBinding(ConstraintLayout rootView, TextView loginBtn, ImageView loginGuide,
      TextView loginTip, ImageView logoutAvatar) {
    this.rootView = rootView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LoginStateBinding bind(View rootView) {
    int id;
    // A null lookup leaves the labeled block through break, with id still set to that lookup's id
    // for the error path below. For example, a missing login_tip skips the logout_avatar lookup
    // and is reported by name.
    missingId: {
      id = R.ViewIds.login_btn;
      TextView loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.ViewIds.login_guide;
      ImageView loginGuide = ViewBindings.findChildViewById(rootView, id);
      if (loginGuide == null) {
        break missingId;
      }

      id = R.ViewIds.login_tip;
      TextView loginTip = ViewBindings.findChildViewById(rootView, id);
      if (loginTip == null) {
        break missingId;
      }

      id = R.ViewIds.logout_avatar;
      ImageView logoutAvatar = ViewBindings.findChildViewById(rootView, id);
      if (logoutAvatar == null) {
        break missingId;
      }

      return new LoginStateBinding((ConstraintLayout) rootView, loginBtn, loginGuide, loginTip,
          logoutAvatar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
