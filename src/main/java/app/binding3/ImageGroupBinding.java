/*
 * Binds the image_group layout: a ConstraintLayout with five images, a Group and a caption text.
 * bind looks up all seven children by id in a fixed order and builds the binding only when each is
 * found; otherwise it throws a NullPointerException naming the first missing resource. The left,
 * center and right images, the group and the caption become public fields, while the two inner
 * images must exist but are not exposed.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class ImageGroupBinding {
  private final ConstraintLayout root;

  public final ImageView leftImage;

  public final ImageView centerImage;

  /**
   * A ConstraintLayout Group refers to other views by id, and changing its visibility applies to
   * the views it references.
   */
  public final Group frameGroup;

  public final ImageView rightImage;

  public final TextView captionText;

  private ImageGroupBinding(ConstraintLayout root, ImageView leftImage, ImageView centerImage,
      Group frameGroup, ImageView rightImage, TextView captionText, ImageView innerRightImage,
      ImageView innerLeftImage) {
    this.root = root;
    this.leftImage = leftImage;
    this.centerImage = centerImage;
    this.frameGroup = frameGroup;
    this.rightImage = rightImage;
    this.captionText = captionText;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static ImageGroupBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.image_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ImageGroupBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.image_group_left_image;
      ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = ViewIds.image_group_center_image;
      ImageView centerImage = ViewBindings.findChildViewById(rootView, id);
      if (centerImage == null) {
        break missingId;
      }

      id = ViewIds.image_group_frame_group;
      Group frameGroup = ViewBindings.findChildViewById(rootView, id);
      if (frameGroup == null) {
        break missingId;
      }

      id = ViewIds.image_group_right_image;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      // Uses the caption_text id, the same one GuidelineBinding uses for its description text, so
      // both layouts must give that view this id.
      id = ViewIds.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // The inner images are looked up after the caption, so if both the caption and an inner
      // image are absent, the caption is the one reported.
      id = ViewIds.image_group_inner_right_image;
      ImageView innerRightImage = ViewBindings.findChildViewById(rootView, id);
      if (innerRightImage == null) {
        break missingId;
      }

      id = ViewIds.image_group_inner_left_image;
      ImageView innerLeftImage = ViewBindings.findChildViewById(rootView, id);
      if (innerLeftImage == null) {
        break missingId;
      }

      return new ImageGroupBinding((ConstraintLayout) rootView, leftImage, centerImage,
          frameGroup, rightImage, captionText, innerRightImage, innerLeftImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
