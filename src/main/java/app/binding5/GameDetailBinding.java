/*
 * Binds an already inflated detail view whose root is a FrameLayout to its title, cover image,
 * description, action button, price and status views. There is no inflate method, so callers must
 * pass in a view that already exists. bind checks eight child IDs in order, including two arrow
 * images, and all eight must be present or it throws a NullPointerException naming the first
 * missing ID. The holder exposes its six views as public final fields.
 */
package app.binding5;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

import app.ids.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class GameDetailBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final RoundCornerImageView coverImage;

  @NonNull
  public final TextView descText;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView statusText;

  /**
   * Called only from bind once every one of the eight lookups has returned a view.
   */
  private GameDetailBinding(@NonNull FrameLayout rootView, @NonNull TextView titleText,
      @NonNull RoundCornerImageView coverImage, @NonNull TextView descText,
      @NonNull Button actionButton, @NonNull TextView priceText, @NonNull TextView statusText,
      @NonNull ImageView leftArrow, @NonNull ImageView rightArrow) {
    this.titleText = titleText;
    this.coverImage = coverImage;
    this.descText = descText;
    this.actionButton = actionButton;
    this.priceText = priceText;
    this.statusText = statusText;
  }

  @NonNull
  public static GameDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its ID for the error below.
    int id;
    // Lookup order decides which ID the error names when several are missing. For example, if both
    // desc_text and price_text are absent, the block breaks at desc_text first and only that one
    // is reported.
    missingId: {
      id = ViewIds.header_text;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.detail_cover_image;
      final RoundCornerImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.desc_text;
      final TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = ViewIds.confirm_button;
      final Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.price_text;
      final TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = ViewIds.sub_text;
      final TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The arrow images are required too: a view missing left_arrow or right_arrow makes bind
      // throw even when the six fielded views are all present.
      id = ViewIds.left_arrow;
      final ImageView leftArrow = ViewBindings.findChildViewById(rootView, id);
      if (leftArrow == null) {
        break missingId;
      }

      id = ViewIds.right_arrow;
      final ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      // The passed root must be a FrameLayout; otherwise this cast throws ClassCastException after
      // every lookup has already succeeded.
      return new GameDetailBinding((FrameLayout) rootView, titleText, coverImage, descText,
          actionButton, priceText, statusText, leftArrow, rightArrow);
    }
    // id still holds the constant of the lookup that failed, and getResourceName turns it into a
    // readable name for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
