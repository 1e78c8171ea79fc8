/*
 * Wraps an already inflated view whose root is a ConstraintLayout and resolves four image views
 * plus one other view by id. There is no inflate method, so a caller such as MultiPanelBinding
 * first finds the container and passes it to bind. The lookup order is first image, second image,
 * the ResIdBulk.deltaView view, third image, fourth image; the first miss throws with that id's
 * name.
 */
package app.binding2;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.idsB.ResIdBulk;

import androidx.viewbinding.ViewBindings;

public final class FourImageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final ImageView fourthImage;

  /**
   * Only called after all five lookups succeed, so every image field is non-null.
   */
  private FourImageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView firstImage,
      @NonNull ImageView secondImage, @NonNull View deltaView, @NonNull ImageView thirdImage,
      @NonNull ImageView fourthImage) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.fourthImage = fourthImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FourImageBinding bind(@NonNull View rootView) {
    // Returns on success; otherwise breaks out with the id of the first missing view.
    int id;
    // Breaking out leaves id on the lookup that failed; for example, a null third image leaves id
    // at ResIdBulk.thirdImage for the message below.
    missingId: {
      id = ResIdBulk.firstImage;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = ResIdBulk.secondImage;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = ResIdBulk.deltaView;
      View deltaView = ViewBindings.findChildViewById(rootView, id);
      if (deltaView == null) {
        break missingId;
      }

      id = ResIdBulk.thirdImage;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = ResIdBulk.fourthImage;
      ImageView fourthImage = ViewBindings.findChildViewById(rootView, id);
      if (fourthImage == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the bound root is not a ConstraintLayout.
      return new FourImageBinding((ConstraintLayout) rootView, firstImage, secondImage, deltaView,
          thirdImage, fourthImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
