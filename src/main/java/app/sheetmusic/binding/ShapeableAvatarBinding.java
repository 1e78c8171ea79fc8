/*
 * Inflates or binds an avatar row under a ConstraintLayout root. The row is a ShapeableImageView
 * avatar with a badge image, a name label and a detail label. inflate builds and optionally
 * attaches the tree, then calls bind. bind resolves the four views in order and fails with a
 * NullPointerException on the first absent id. All four views are kept as public fields, and the
 * root is returned by getRoot.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

public final class ShapeableAvatarBinding {
  private final ConstraintLayout rootView;

  public final ShapeableImageView avatarView;

  public final ImageView badgeView;

  public final TextView nameLabel;

  public final TextView detailLabel;

  private ShapeableAvatarBinding(ConstraintLayout rootView, ShapeableImageView avatarView,
      ImageView badgeView, TextView nameLabel, TextView detailLabel) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.badgeView = badgeView;
    this.nameLabel = nameLabel;
    this.detailLabel = detailLabel;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The four lookups share one id variable. It is overwritten before each lookup, so after a break
   * it identifies exactly the view that was not found.
   */
  public static ShapeableAvatarBinding bind(View rootView) {
    // Each failed lookup breaks out to report the missing view's id.
    int id;
    missingId: {
      // Typed as ShapeableImageView, from the Material Components library, so the avatar id must
      // refer to a view of that class in the layout.
      id = ResourceIds.avatarImage;
      ShapeableImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ResourceIds.badgeImage;
      ImageView badgeView = ViewBindings.findChildViewById(rootView, id);
      if (badgeView == null) {
        break missingId;
      }

      id = ResourceIds.nameText;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = ResourceIds.detailText;
      TextView detailLabel = ViewBindings.findChildViewById(rootView, id);
      if (detailLabel == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes after every lookup has passed. A root of another type
      // fails here, not with the missing-view error.
      return new ShapeableAvatarBinding((ConstraintLayout) rootView, avatarView, badgeView,
          nameLabel, detailLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * parent may be null only when attachToParent is false. The inflation itself never attaches, and
   * addView is called separately when requested.
   */
  public static ShapeableAvatarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.shapeableAvatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
