package app.binding5;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

/**
 * Binding for a round-corner card with an image and two texts.
 */
public final class RoundCornerCardBinding2 {
  @NonNull
  private final RoundCornerConstraintLayout root;

  @NonNull
  public final RoundCornerImageView imageView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  private RoundCornerCardBinding2(@NonNull RoundCornerConstraintLayout root,
      @NonNull RoundCornerImageView imageView, @NonNull TextView titleText,
      @NonNull TextView subtitleText) {
    this.root = root;
    this.imageView = imageView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public RoundCornerConstraintLayout getRoot() {
    return root;
  }

  /**
   * Only bind is offered. The caller passes an already inflated view whose root is a
   * RoundCornerConstraintLayout, or the cast below throws.
   */
  @NonNull
  public static RoundCornerCardBinding2 bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // Image, title and subtitle are checked in that order. The first null ends the block, and id
    // names it in the thrown exception.
    missingId: {
      id = ViewIds.viewIdD0;
      RoundCornerImageView imageView = (RoundCornerImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.viewIdO0;
      TextView titleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerG2;
      TextView subtitleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new RoundCornerCardBinding2((RoundCornerConstraintLayout) rootView, imageView,
          titleText, subtitleText);
    }
    // getResourceName gives the readable name of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
