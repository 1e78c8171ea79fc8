/*
 * Binds a user info card on a ConstraintLayout root: an AvatarView, name, description, tag and
 * status texts, and a ShapeableImageView cover. inflate creates the view and passes it to bind.
 * bind checks seven child IDs in order and throws naming the first one missing.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;
import com.netease.android.cloudgame.view.AvatarView;

public final class UserInfoBinding {

  private final ConstraintLayout rootView;

  public final AvatarView avatarView;

  public final TextView nameText;

  public final TextView descText;

  public final TextView tagText;

  public final ShapeableImageView coverImage;

  public final TextView statusText;

  private UserInfoBinding(
      ConstraintLayout rootView,
      AvatarView avatarView,
      TextView nameText,
      TextView descText,
      FrameLayout extraLayout,
      TextView tagText,
      ShapeableImageView coverImage,
      TextView statusText) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.nameText = nameText;
    this.descText = descText;
    this.tagText = tagText;
    this.coverImage = coverImage;
    this.statusText = statusText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Order matters for error reporting. If both the name and status texts are missing, the message
   * names the name text's ID, because the first failed lookup breaks out and later lookups never
   * run.
   */
  public static UserInfoBinding bind(View rootView) {
    int id;
    missingId: {
      id = IdRes.avatarView;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = IdRes.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = IdRes.descText;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      // The view under IdRes.extraLayout must exist for bind to return. A missing one breaks out
      // here, and one of another type throws ClassCastException at this assignment.
      id = IdRes.extraLayout;
      FrameLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = IdRes.tagText;
      TextView tagText = ViewBindings.findChildViewById(rootView, id);
      if (tagText == null) {
        break missingId;
      }

      id = IdRes.coverImage;
      ShapeableImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = IdRes.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      return new UserInfoBinding(
          (ConstraintLayout) rootView,
          avatarView,
          nameText,
          descText,
          extraLayout,
          tagText,
          coverImage,
          statusText);
    }
    // getResourceName gives the package:type/entry form of the ID, which is appended to the fixed
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static UserInfoBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the card root itself. With attachToParent true, the
    // root is then added to parent, which must not be null.
    View root = inflater.inflate(LayoutRes.layoutUserInfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
