/*
 * Wraps an already inflated round-corner card: bind takes its root, finds a RoundCornerImageView
 * and two TextViews, and stores them in a holder. No inflate method exists here, so the caller
 * must supply a view tree before calling bind. A missing child makes bind throw a
 * NullPointerException with that child's resource name, checked in the order image, then the two
 * texts.
 */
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
public final class RoundCornerCard2Binding {
  /**
   * bind casts the given view to RoundCornerConstraintLayout, so the card's root must be of that
   * type.
   */
  @NonNull
  private final RoundCornerConstraintLayout root;

  @NonNull
  public final RoundCornerImageView icon;

  @NonNull
  public final TextView tipsText;

  @NonNull
  public final TextView tipsIcon;

  private RoundCornerCard2Binding(@NonNull RoundCornerConstraintLayout root,
      @NonNull RoundCornerImageView icon, @NonNull TextView tipsText,
      @NonNull TextView tipsIcon) {
    this.root = root;
    this.icon = icon;
    this.tipsText = tipsText;
    this.tipsIcon = tipsIcon;
  }

  @NonNull
  public RoundCornerConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RoundCornerCard2Binding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // id is set before each lookup, so after a break it names the first missing child; with the
    // image present but nothing under ViewIds.viewIdO0, the message names ViewIds.viewIdO0.
    missingId: {
      id = ViewIds.viewIdD0;
      // The generic lookup is cast to RoundCornerImageView at assignment, so another view type
      // under ViewIds.viewIdD0 throws ClassCastException instead of breaking out.
      RoundCornerImageView icon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.viewIdO0;
      TextView tipsText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      id = ViewIds.viewIdLowerG2;
      TextView tipsIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tipsIcon == null) {
        break missingId;
      }

      // Reached only with all three children found; the root cast throws ClassCastException for
      // any other root type.
      return new RoundCornerCard2Binding((RoundCornerConstraintLayout) rootView, icon,
          tipsText, tipsIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
